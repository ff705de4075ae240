package com.torlavex.cs.dynamicroles;

import com.torlavex.cs.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * The users and groups that project security names.
 */
public class ProjectSecurityUsers {
	private ProjectSecurityUsers() {
	}

	/**
	 * Every user and group that is a member of a project; empty while project security has no
	 * projects loaded.
	 */
	public static List<String> getAllPotentialUsers() {
		DynamicPrivilegeProvider provider = ServiceLocator.privilegeProvider().getDynamicPrivilegeProvider();
		return provider == null ? new ArrayList<String>() : provider.getAllMembers();
	}
}
