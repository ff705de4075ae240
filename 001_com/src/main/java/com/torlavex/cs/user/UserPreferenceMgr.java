package com.torlavex.cs.user;

import com.torlavex.cs.util.PTError;

import java.util.Hashtable;

public class UserPreferenceMgr {
	public static boolean getUserLdapInfoCached(String user, String token, Hashtable values) {
		throw new UnsupportedOperationException("J15");
	}

	public static boolean getUserLdapInfoLive(String user, String token, Hashtable values) {
		throw new UnsupportedOperationException("J15");
	}

	public static Hashtable setUserLdapInfo(String user, Hashtable values, PTError error) {
		throw new UnsupportedOperationException("J15");
	}

	public static boolean cacheUserLdapInfo(String user, Hashtable values) {
		throw new UnsupportedOperationException("J15");
	}
}
