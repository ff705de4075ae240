/*
 * Stand-in for the central server's bulletin pushers of the larger server, which this code only creates, starts and stops.
 */
package com.torlavex.cs.internal.services;

import org.apache.log4j.Logger;
import com.torlavex.cs.remote.RemoteServers;

public class BulletinPushers {
	private static final Logger log = Logger.getLogger(BulletinPushers.class);

	public void start() {
		log.info("BulletinPushers started.");
	}

	public void stop() {
		log.info("BulletinPushers stopped.");
	}

	public static BulletinPushers forCentralServer(RemoteServers remoteServers, BulletinBoard bulletinBoard) {
		return new BulletinPushers();
	}
}
