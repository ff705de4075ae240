package com.torlavex.cs.session;

import com.torlavex.cs.cmapi.CcmApi;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * The databases on which the server holds sessions: a database is online once the pool has
 * opened the database admin's session on it.
 */
public class SessionPool {
	private static final Logger log = Logger.getLogger(SessionPool.class);

	private final Set<String> online = ConcurrentHashMap.newKeySet();
	private final List<DatabaseListener> listeners = new CopyOnWriteArrayList<DatabaseListener>();

	public void addDatabaseListener(DatabaseListener listener) {
		listeners.add(listener);
	}

	public boolean isOnline(String database) {
		return online.contains(database);
	}

	/**
	 * Opens the admin session on each database and tells the listeners which came online.
	 */
	void start(List<String> databases) {
		for (String database : databases) {
			if (new CcmApi().activateDatabaseAdmin(database) != null) {
				if (online.add(database)) {
					log.info("Database " + database + " is online.");
					for (DatabaseListener listener : listeners) {
						listener.databaseOnline(database);
					}
				}
			} else {
				setOffline(database);
			}
		}
	}

	void setOffline(String database) {
		if (online.remove(database)) {
			log.info("Database " + database + " is offline.");
			for (DatabaseListener listener : listeners) {
				listener.databaseOffline(database);
			}
		}
	}

	void stop() {
		for (String database : online) {
			setOffline(database);
		}
	}
}
