/*
 * Stand-in for the server log utility of the larger server, which this code only calls at start-up and shut-down.
 */
package com.torlavex.cs.util;

import org.apache.log4j.Logger;

public class ServerLogUtility {
	private static final Logger log = Logger.getLogger(ServerLogUtility.class);

	public static void logServerStartup() {
		log.info("Server log started.");
	}

	public static void shutdown() {
		log.info("Server log closed.");
	}
}
