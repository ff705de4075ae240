package com.torlavex.cs.session;

/**
 * Told when a database of the session pool comes online or goes offline.
 */
public interface DatabaseListener {
	void databaseOffline(String databaseName);

	void databaseOnline(String databaseName);
}
