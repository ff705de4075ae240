package com.torlavex.cs.user;

import com.torlavex.cs.util.ServiceLocator;

import java.util.List;

/**
 * A user's session: who is logged in, on which database and in which role.
 */
public class UserInfo {
	private final String token;
	private final String user;
	private final String database;
	private final String role;
	private volatile long lastAccess = System.currentTimeMillis();

	public UserInfo(String token, String user, String database, String role) {
		this.token = token;
		this.user = user;
		this.database = database;
		this.role = role;
	}

	public String getToken() {
		return token;
	}

	public String getUser() {
		return user;
	}

	public String getDatabase() {
		return database;
	}

	/**
	 * The database whose tasks the session works on: the session's own database.
	 */
	public String getContextDatabase() {
		return database;
	}

	public String getRole() {
		return role;
	}

	public List<String> getPrivileges() {
		return ServiceLocator.privilegeProvider().getAUsersGlobalPrivileges(user, database);
	}

	public boolean isCrProcessAdmin() {
		return ServiceLocator.privilegeProvider().isCrProcessAdmin(user, database);
	}

	long getLastAccess() {
		return lastAccess;
	}

	void touch() {
		lastAccess = System.currentTimeMillis();
	}
}
