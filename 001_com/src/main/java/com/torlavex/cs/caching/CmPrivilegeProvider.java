package com.torlavex.cs.caching;

import com.torlavex.cm.errorapi.CcmException;
import com.torlavex.cs.util.PTUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import stubs.cm.CmSystem;

/**
 * Privileges from the CM system: a user's roles on each database, mapped to privileges by the
 * configuration's CCM roles (the role "*" maps privileges for every user with a role).
 */
public class CmPrivilegeProvider {
	private static final Logger log = Logger.getLogger(CmPrivilegeProvider.class);

	/**
	 * The user's CM roles by database, for the databases where the user has any.
	 */
	public Map<String, List<String>> getDatabaseToRolesForUser(String user) {
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		try {
			CmSystem cm = CmSystem.getInstance();
			for (String database : cm.getDatabases()) {
				List<String> roles = cm.getRoles(database, user);
				if (!roles.isEmpty()) {
					result.put(database, roles);
				}
			}
		} catch (CcmException e) {
			log.error("Cannot read the CM system's roles: " + e.getMessage());
		}
		return result;
	}

	/**
	 * The privileges that the user's CM roles on the database give; empty without a role.
	 */
	public List<String> getAUsersPrivileges(String user, String database) {
		List<String> privileges = new ArrayList<String>();
		List<String> roles;
		try {
			roles = new ArrayList<String>(CmSystem.getInstance().getRoles(database, user));
		} catch (CcmException e) {
			log.error("Cannot read the CM system's roles: " + e.getMessage());
			return privileges;
		}
		if (!roles.isEmpty()) {
			roles.add("*");
		}
		for (String role : roles) {
			Vector<String> webRoles = PTUtility.getSystemData().GetWebRoles(role);
			if (webRoles == null) {
				continue;
			}
			for (String privilege : webRoles) {
				if (!privileges.contains(privilege)) {
					privileges.add(privilege);
				}
			}
		}
		return privileges;
	}
}
