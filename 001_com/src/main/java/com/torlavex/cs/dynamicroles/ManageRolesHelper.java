package com.torlavex.cs.dynamicroles;

import com.torlavex.cs.config.SystemData;
import com.torlavex.cs.util.PTUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Vector;

/**
 * The privileges that the lifecycles know.
 */
public class ManageRolesHelper {
	/**
	 * The web roles that the configuration's CCM roles map to, and the privileges the admin
	 * configures, each with the CCM roles that give it (none for the admin-configured ones).
	 */
	public Map<String, List<String>> getPrivilegesForLifecycles() {
		SystemData systemData = PTUtility.getSystemData();
		Map<String, List<String>> privileges = new HashMap<String, List<String>>();
		for (Map.Entry<String, Vector<String>> ccmRole : systemData.GetCcmRoles().entrySet()) {
			for (String privilege : ccmRole.getValue()) {
				rolesOf(privileges, privilege).add(ccmRole.getKey());
			}
		}
		for (String privilege : systemData.getAdminConfiguredPrivileges()) {
			rolesOf(privileges, privilege);
		}
		return privileges;
	}

	private static List<String> rolesOf(Map<String, List<String>> privileges, String privilege) {
		if (!privileges.containsKey(privilege)) {
			privileges.put(privilege, new ArrayList<String>());
		}
		return privileges.get(privilege);
	}
}
