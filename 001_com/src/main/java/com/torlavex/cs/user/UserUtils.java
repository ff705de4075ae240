package com.torlavex.cs.user;

import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Users' access to the local databases.
 */
public class UserUtils {
	private UserUtils() {
	}

	/**
	 * The local databases on which the CM system gives the user a role, each with the user's web
	 * roles there.
	 */
	public static Map<String, Vector<String>> getValidDatabasesWithWebRolesByUser(String user) {
		Map<String, Vector<String>> result = new LinkedHashMap<String, Vector<String>>();
		for (String database : ServiceLocator.privilegeProvider().getCmPrivilegeProvider().getDatabaseToRolesForUser(user).keySet()) {
			if (PTUtility.getSystemData().isCcmDatabase(database)) {
				result.put(database, new Vector<String>(ServiceLocator.privilegeProvider().getCmPrivilegeProvider().getAUsersPrivileges(user, database)));
			}
		}
		return result;
	}
}
