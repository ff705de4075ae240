package com.torlavex.cs.dynamicroles;

import com.torlavex.cs.dynamicroles.LdapDynamicPrivilegesMgr.Project;
import com.torlavex.cs.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Privileges from project security: the projects of the RDS, held in memory and reloaded on
 * demand. Member names match users and groups regardless of case.
 */
public class DynamicPrivilegeProvider {
	private static final Logger log = Logger.getLogger(DynamicPrivilegeProvider.class);

	private volatile List<Project> projects = Collections.emptyList();

	/**
	 * A provider with the projects loaded.
	 */
	public static DynamicPrivilegeProvider start() {
		DynamicPrivilegeProvider provider = new DynamicPrivilegeProvider();
		provider.performUpdateOnDemand();
		return provider;
	}

	/**
	 * The privileges that the user's projects give the user or the user's groups. Projects are
	 * not bound to the session's database, so these hold on every database.
	 */
	public List<String> getAUsersGlobalPrivileges(String user, List<String> groups) {
		return getAllPossiblePrivilegesForAUser(user, groups);
	}

	/**
	 * All privileges over all the user's projects, each once.
	 */
	public List<String> getAllPossiblePrivilegesForAUser(String user, List<String> groups) {
		List<String> privileges = new ArrayList<String>();
		for (AssignedProject project : getUsersAssignedProjects(user, groups)) {
			for (String privilege : project.getPrivileges()) {
				if (!privileges.contains(privilege)) {
					privileges.add(privilege);
				}
			}
		}
		return privileges;
	}

	/**
	 * The projects where the user or one of the groups is a member.
	 */
	public List<AssignedProject> getUsersAssignedProjects(String user, List<String> groups) {
		List<AssignedProject> assigned = new ArrayList<AssignedProject>();
		for (Project project : projects) {
			List<String> privileges = new ArrayList<String>();
			for (Map.Entry<String, List<String>> member : project.privilegesByMember.entrySet()) {
				if (member.getKey().equalsIgnoreCase(user) || containsIgnoreCase(groups, member.getKey())) {
					for (String privilege : member.getValue()) {
						if (!privileges.contains(privilege)) {
							privileges.add(privilege);
						}
					}
				}
			}
			if (!privileges.isEmpty()) {
				assigned.add(new AssignedProject(project.name, project.database, privileges));
			}
		}
		return assigned;
	}

	/**
	 * Reloads the projects; when the RDS cannot be read, the ones held stay.
	 */
	public void performUpdateOnDemand() {
		try {
			projects = ServiceLocator.ldapDynamicPrivilegesMgr().getProjects();
		} catch (NamingException e) {
			log.error("Unable to load the projects from RDS: " + e.getMessage());
		}
	}

	/**
	 * Every user and group named as a member of a project.
	 */
	List<String> getAllMembers() {
		List<String> members = new ArrayList<String>();
		for (Project project : projects) {
			for (String member : project.privilegesByMember.keySet()) {
				if (!containsIgnoreCase(members, member)) {
					members.add(member);
				}
			}
		}
		return members;
	}

	private static boolean containsIgnoreCase(List<String> names, String name) {
		for (String candidate : names) {
			if (candidate.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
