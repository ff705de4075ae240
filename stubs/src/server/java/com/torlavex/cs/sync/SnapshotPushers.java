/*
 * Stand-in for the central server's snapshot pushers of the larger server, which this code only creates and starts.
 */
package com.torlavex.cs.sync;

import org.apache.log4j.Logger;
import java.io.File;
import com.torlavex.cs.caching.DatabaseInfoProvider;
import com.torlavex.cs.internal.services.RemoteServerPinger;
import com.torlavex.cs.session.SessionPool;

public class SnapshotPushers {
	private static final Logger log = Logger.getLogger(SnapshotPushers.class);

	public static SnapshotPushers forCentralServer(String centralCrDatabase, DatabaseInfoProvider databases, File taskDatabasesFile,
			SessionPool sessionPool, RemoteServerPinger pinger, SyncService syncService) {
		return new SnapshotPushers();
	}

	public void start() {
		log.info("SnapshotPushers started.");
	}
}
