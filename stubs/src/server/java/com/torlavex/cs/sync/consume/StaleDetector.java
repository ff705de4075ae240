/*
 * Stand-in for the detector of stale relations of the larger server, which this code only creates, starts and stops.
 */
package com.torlavex.cs.sync.consume;

import org.apache.log4j.Logger;

public class StaleDetector {
	private static final Logger log = Logger.getLogger(StaleDetector.class);

	public void start() {
		log.info("StaleDetector started.");
	}

	public void stop() {
		log.info("StaleDetector stopped.");
	}

	public static StaleDetector forCentralServer() {
		return new StaleDetector();
	}

	public static StaleDetector forRemoteServer() {
		return new StaleDetector();
	}
}
