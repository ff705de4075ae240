package com.torlavex.cs.caching;

import com.torlavex.cs.config.DatabaseConfigEntry;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * The local databases: those of the configuration, online while the session pool holds them.
 */
public class DatabaseInfoProvider {
	public List<DatabaseConfigEntry> getAllLocalDatabases() {
		return new ArrayList<DatabaseConfigEntry>(PTUtility.getSystemData().getCcmDatabases().values());
	}

	public List<String> getAllLocalDatabaseNames() {
		return new ArrayList<String>(PTUtility.getSystemData().getCcmDatabases().keySet());
	}

	public boolean isDatabaseOnline(String database) {
		return ServiceLocator.sessionPool().isOnline(database);
	}
}
