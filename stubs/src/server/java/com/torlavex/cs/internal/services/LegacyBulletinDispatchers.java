/*
 * Stand-in for the remote server's legacy bulletin dispatchers of the larger server, which this code only creates, adds to and stops.
 */
package com.torlavex.cs.internal.services;

import org.apache.log4j.Logger;
import java.util.LinkedHashSet;
import java.util.Set;
import com.torlavex.cs.config.RemoteServerConfiguration;

public class LegacyBulletinDispatchers {
	private static final Logger log = Logger.getLogger(LegacyBulletinDispatchers.class);

	private final Set<String> urls = new LinkedHashSet<String>();

	public LegacyBulletinDispatchers(RemoteServerConfiguration configuration) {
	}

	public synchronized void addIfNeededForCentralUrl(String url) {
		if (urls.add(url)) {
			log.info("Bulletin dispatcher started for " + url);
		}
	}

	public synchronized void stopAndRemoveAll() {
		urls.clear();
		log.info("Bulletin dispatchers stopped.");
	}
}
