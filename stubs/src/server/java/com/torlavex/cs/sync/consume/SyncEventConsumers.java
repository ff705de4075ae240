/*
 * Stand-in for the consumers of sync events of the larger server, which this code only creates, starts and stops.
 */
package com.torlavex.cs.sync.consume;

import org.apache.log4j.Logger;

public class SyncEventConsumers {
	private static final Logger log = Logger.getLogger(SyncEventConsumers.class);

	public void start() {
		log.info("SyncEventConsumers started.");
	}

	public void stop() {
		log.info("SyncEventConsumers stopped.");
	}

	public static SyncEventConsumers forCentralOrRemoteServer() {
		return new SyncEventConsumers();
	}
}
