package com.torlavex.cs.util;

public class TDSUtils {
	public static String getPasswordPolicy() {
		throw new UnsupportedOperationException("J6");
	}
}
