package com.torlavex.cs.session;

public class HostSettings {
	public String getEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public void setEnabled(String enabled) {
		throw new UnsupportedOperationException("J15");
	}
}
