package com.torlavex.cs.session;

import com.torlavex.cm.errorapi.CcmException;
import com.torlavex.cs.cmapi.CcmApiException;
import com.torlavex.cs.user.UserInfo;
import com.torlavex.cs.user.UserTable;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

import stubs.cm.CmSystem;

/**
 * The server's sessions: each logged-in user's session on a database of the CM system, by token,
 * and the pool of databases the server is connected to.
 */
public class CmSessionTable {
	private static final Logger log = Logger.getLogger(CmSessionTable.class);

	private final UserTable userTable;
	private final SessionPool sessionPool = new SessionPool();

	public CmSessionTable(UserTable userTable) {
		this.userTable = userTable;
	}

	public SessionPool getSessionPool() {
		return sessionPool;
	}

	/**
	 * The configured CM hosts.
	 */
	public List<String> getHostList() {
		return new ArrayList<String>(PTUtility.getSystemData().GetCcmHosts().keySet());
	}

	/**
	 * Opens a session of the user on the database and returns its token. Every user but the
	 * server's own admin (_change_admin) needs a role on the database in the CM system.
	 */
	public String openSession(String user, String database, String role) throws CcmException {
		if (!"_change_admin".equals(user)) {
			CmSystem.getInstance().openSession(database, user);
		}
		String token = UUID.randomUUID().toString();
		userTable.add(new UserInfo(token, user, database, role));
		log.debug("Session opened for " + user + " on " + database);
		return token;
	}

	public UserInfo getUserInfo(String token) {
		return userTable.get(token);
	}

	/**
	 * Throws when the token has no session or the session's database is offline.
	 */
	public void SessionCheck(String token) throws CcmApiException {
		UserInfo userInfo = userTable.get(token);
		if (userInfo == null) {
			throw new CcmApiException("No active session for this token.");
		}
		if (userInfo.getDatabase() != null && !userInfo.getDatabase().isEmpty() && !sessionPool.isOnline(userInfo.getDatabase())) {
			throw new CcmApiException("Database " + userInfo.getDatabase() + " is offline.");
		}
	}

	/**
	 * Connects the pool to every enabled local database.
	 */
	public void StartSessionPool(int minimumSessions, boolean startAdminSessions, boolean notifyListeners) {
		List<String> databases = new ArrayList<String>();
		for (String database : ServiceLocator.databaseInfoProvider().getAllLocalDatabaseNames()) {
			if (PTUtility.getSystemData().getCcmDatabase(database).isEnabled()) {
				databases.add(database);
			}
		}
		sessionPool.start(databases);
	}

	/**
	 * Ends the sessions idle for longer than the configured user session timeout (minutes).
	 */
	public int expireIdleSessions() {
		return userTable.removeIdle(PTUtility.getSystemData().GetUserSessionTimeout() * 60L * 1000L);
	}

	public void shutdown() {
		userTable.clear();
		sessionPool.stop();
	}
}
