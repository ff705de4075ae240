package com.torlavex.cs.util;

public class SharedPreferencesOutsourcer {
	public void initialize() {
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean filesExist() {
		throw new UnsupportedOperationException("J15");
	}

	public void createSharedReportsJsonFileFromSharedPreferences(String adminToken) {
		throw new UnsupportedOperationException("J15");
	}
}
