package com.torlavex.cs.ldap;

public class TDSConnectionParameters {
	public void setUrl(String url) {
		throw new UnsupportedOperationException("J5");
	}
	public String getUrl() {
		throw new UnsupportedOperationException("J5");
	}
	public void setUser(String user) {
		throw new UnsupportedOperationException("J5");
	}
	public String getUser() {
		throw new UnsupportedOperationException("J5");
	}
	public void setPassword(String password, boolean encrypt) {
		throw new UnsupportedOperationException("J5");
	}
}
