package com.torlavex.cs.config;

public class ConfigEntry {
	public String GetName() {
		throw new UnsupportedOperationException("J15");
	}

	public int SizeValues() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetValuebyIndex(int index) {
		throw new UnsupportedOperationException("J15");
	}

	public String GetLists(String role) {
		throw new UnsupportedOperationException("J15");
	}

	public String GetFile(String key) {
		throw new UnsupportedOperationException("J15");
	}

	public String GetLoadAction() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetLDAPAlias() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean GetUseDB() {
		throw new UnsupportedOperationException("J15");
	}
}
