/*
 * Stand-in for the larger server's upgrade of stored preferences, which this code only runs on
 * the preferences it reads: they come back as they are.
 */
package com.torlavex.cs.user;

import java.util.Map;

public class CentralPreferenceUpgrader {
	private final Map<String, Object> preferences;

	public CentralPreferenceUpgrader(String user, Map<String, Object> preferences) {
		this.preferences = preferences;
	}

	public Map<String, Object> upgradePreferences() {
		return preferences;
	}
}
