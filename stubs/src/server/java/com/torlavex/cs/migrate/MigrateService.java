/*
 * Stand-in for the central server's migration service of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.migrate;

import com.torlavex.cs.sync.consume.StaleDetector;

public class MigrateService {
	public static MigrateService forTesting() {
		return new MigrateService();
	}

	public static MigrateService forCentralServer(Importer importer, int blockSize, StaleDetector staleDetector) {
		return new MigrateService();
	}
}
