/*
 * Stand-in for the central server's remote server pinger of the larger server, which this code only creates, starts and stops.
 */
package com.torlavex.cs.internal.services;

import org.apache.log4j.Logger;

public class RemoteServerPinger {
	private static final Logger log = Logger.getLogger(RemoteServerPinger.class);

	public void start() {
		log.info("RemoteServerPinger started.");
	}

	public void stop() {
		log.info("RemoteServerPinger stopped.");
	}
}
