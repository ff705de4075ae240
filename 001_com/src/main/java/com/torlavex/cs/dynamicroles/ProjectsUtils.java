package com.torlavex.cs.dynamicroles;

public class ProjectsUtils {
	public static boolean isGroupCacheUpdatedForUser(String user) {
		throw new UnsupportedOperationException("J11");
	}

	public static void setAsCroupCacheUpdated(String user) {
		throw new UnsupportedOperationException("J11");
	}

	public static void initCrDatabaseConfig() {
		throw new UnsupportedOperationException("J11");
	}

	public static void initOrReloadDynamicPrivilegeInfo() {
		throw new UnsupportedOperationException("J11");
	}
}
