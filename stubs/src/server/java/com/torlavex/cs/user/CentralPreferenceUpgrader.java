package com.torlavex.cs.user;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Brings stored preferences up to date: a value under a legacy key moves to the key that
 * replaced it, unless that key has a value already.
 */
public class CentralPreferenceUpgrader {
	private static final Logger log = Logger.getLogger(CentralPreferenceUpgrader.class);

	// legacy key, current key
	private static final String[][] RENAMED_KEYS = { { "user_read_security", "user_read_security_value" } };

	private final String user;
	private final Map<String, Object> preferences;

	public CentralPreferenceUpgrader(String user, Map<String, Object> preferences) {
		this.user = user;
		this.preferences = preferences;
	}

	/**
	 * The same map, upgraded.
	 */
	public Map<String, Object> upgradePreferences() {
		for (String[] keys : RENAMED_KEYS) {
			Object value = preferences.remove(keys[0]);
			if (value != null && !preferences.containsKey(keys[1])) {
				preferences.put(keys[1], value);
				log.info("Upgraded the preference " + keys[0] + " of " + user + " to " + keys[1] + ".");
			}
		}
		return preferences;
	}
}
