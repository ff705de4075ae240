/*
 * Stand-in for the central server's sync service of the larger server, which this code only creates, starts and stops.
 */
package com.torlavex.cs.sync;

import org.apache.log4j.Logger;

public class SyncService {
	private static final Logger log = Logger.getLogger(SyncService.class);

	public void start() {
		log.info("SyncService started.");
	}

	public void stop() {
		log.info("SyncService stopped.");
	}

	public static SyncService forCentralServer(String syncLogDir) {
		return new SyncService();
	}
}
