package com.torlavex.cs.user;

import java.util.Map;

public class CentralPreferenceUpgrader {
	public CentralPreferenceUpgrader(String user, Map<String, Object> preferences) {
	}

	public Map<String, Object> upgradePreferences() {
		throw new UnsupportedOperationException("J9");
	}
}
