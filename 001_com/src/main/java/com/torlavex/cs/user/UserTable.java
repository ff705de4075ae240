package com.torlavex.cs.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions of the logged-in users, by token.
 */
public class UserTable {
	private final Map<String, UserInfo> sessions = new ConcurrentHashMap<String, UserInfo>();

	public void add(UserInfo userInfo) {
		sessions.put(userInfo.getToken(), userInfo);
	}

	/**
	 * The session of the token, marked as used now; null when there is none.
	 */
	public UserInfo get(String token) {
		UserInfo userInfo = token == null ? null : sessions.get(token);
		if (userInfo != null) {
			userInfo.touch();
		}
		return userInfo;
	}

	/**
	 * Ends the sessions unused for longer than the given time and returns how many it ended.
	 */
	public int removeIdle(long maxIdleMillis) {
		long now = System.currentTimeMillis();
		List<String> idle = new ArrayList<String>();
		for (UserInfo userInfo : sessions.values()) {
			if (now - userInfo.getLastAccess() > maxIdleMillis) {
				idle.add(userInfo.getToken());
			}
		}
		for (String token : idle) {
			sessions.remove(token);
		}
		return idle.size();
	}

	public void clear() {
		sessions.clear();
	}
}
