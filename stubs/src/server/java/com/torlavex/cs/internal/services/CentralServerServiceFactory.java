/*
 * Stand-in for the factory of connections to the central server of the larger server, which this code only creates and asks to refresh its caches.
 */
package com.torlavex.cs.internal.services;

import org.apache.log4j.Logger;
import com.torlavex.cs.config.RemoteServerConfiguration;

public class CentralServerServiceFactory extends AdHocCentralServerServiceFactory {
	private static final Logger log = Logger.getLogger(CentralServerServiceFactory.class);

	private final RemoteServerConfiguration configuration;

	public CentralServerServiceFactory(RemoteServerConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * A connection to the central server at the given URL; a URL that is not among the
	 * configured ones means no central server is set.
	 */
	public CentralServerService connectTo(String url) {
		if (url == null || !configuration.getAllCentralServerUrls().contains(url)) {
			throw new CentralNotSetException();
		}
		return new CentralServerService(url);
	}

	public static class CentralServerService {
		private final String url;

		CentralServerService(String url) {
			this.url = url;
		}

		public void refreshRemoteCaches() {
			log.info("Asked " + url + " to refresh its remote caches.");
		}
	}
}
