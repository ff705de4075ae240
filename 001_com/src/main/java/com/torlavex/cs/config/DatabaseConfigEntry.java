package com.torlavex.cs.config;

public class DatabaseConfigEntry {
	public String getPath() {
		throw new UnsupportedOperationException("J15");
	}

	public String getUid() {
		throw new UnsupportedOperationException("J15");
	}

	public String getAlias() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public void setEnabled(boolean enabled) {
		throw new UnsupportedOperationException("J15");
	}
}
