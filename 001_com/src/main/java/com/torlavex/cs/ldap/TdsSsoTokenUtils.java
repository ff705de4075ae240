package com.torlavex.cs.ldap;

public class TdsSsoTokenUtils {
	public static void manageSsoToken(String token) {
		throw new UnsupportedOperationException("J6");
	}
}
