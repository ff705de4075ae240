package com.torlavex.cs.config;

public class StringBundle {
	public static StringBundle getDefault() {
		throw new UnsupportedOperationException("J15");
	}

	public static StringBundle forName(String name) {
		throw new UnsupportedOperationException("J15");
	}

	public static void reloadAll() {
		throw new UnsupportedOperationException("J15");
	}

	public String getResourceString(String key) {
		throw new UnsupportedOperationException("J15");
	}

	public String getResourceString(String key, Object param) {
		throw new UnsupportedOperationException("J15");
	}

	public String getResourceString(String key, Object param1, Object param2) {
		throw new UnsupportedOperationException("J15");
	}

	public String getResourceString(String key, Object[] params) {
		throw new UnsupportedOperationException("J15");
	}
}
