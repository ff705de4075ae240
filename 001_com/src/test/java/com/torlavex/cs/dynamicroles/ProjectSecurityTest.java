/*
 * RDS mode with project security on. Privileges come from project memberships in the directory,
 * loaded by ProjectsUtils.initOrReloadDynamicPrivilegeInfo after the setting is switched on.
 * Global privileges add those granted only through projects, such as Auditor, to the possible
 * ones. A membership added in the directory shows only after another reload.
 */
package com.torlavex.cs.dynamicroles;

import static com.torlavex.cs.dynamicroles.PrivilegeProviderTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.util.ServiceLocator;

/**
 * RDS mode with project security on: privileges from the projects of the RDS sample, one
 * of them given to allstaff, which holds the groups developers and testers.
 */
public class ProjectSecurityTest {
	/**
	 * DN of the Payments project entry; reloadsTheProjects adds a member to it.
	 */
	static final String PAYMENTS = "cn=Payments,ou=Projects,ou=Change,dc=example,dc=com";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.startInRdsMode();
		TestServer.setSystemSetting("project_security", "true");
		// Must come after the setting is on, so the project data is loaded for the tests.
		ProjectsUtils.initOrReloadDynamicPrivilegeInfo();
	}

	@Test
	public void privilegesFromTheUsersProjects() throws Exception {
		assertNotNull(TestServer.directory.getEntry("cn=Config,ou=Change,dc=example,dc=com"));
		PrivilegeProvider provider = ServiceLocator.privilegeProvider();
		// the possible ones only as far as the lifecycles know them
		assertEquals(set("ProcessAdmin", "User"), set(provider.getAllPossiblePrivilegesForAUser("alee", "/ccmdb/test")));
		// Auditor is among alee's global privileges but not among the possible ones.
		assertEquals(set("ProcessAdmin", "User", "Auditor"), set(provider.getAUsersGlobalPrivileges("alee", "/ccmdb/test")));
		Map<String, Set<String>> projects = new HashMap<String, Set<String>>();
		for (AssignedProject project : provider.getUsersAssignedProjects("alee")) {
			// Keys join project name and database, as in "Payments /ccmdb/dev".
			projects.put(project.getProjectName() + " " + project.getDatabase(), set(project.getPrivileges()));
		}
		// alee is in exactly two projects.
		assertEquals(2, projects.size());
		assertEquals(set("ProcessAdmin"), projects.get("Payments /ccmdb/dev"));
		assertEquals(set("User", "Auditor"), projects.get("Audit /ccmdb/test"));

		// jdoe: developers, and allstaff through developers
		assertEquals(set("Developer", "User"), set(provider.getAllPossiblePrivilegesForAUser("jdoe", "/ccmdb/dev")));
		assertEquals(set("Developer", "User", "Auditor"), set(provider.getAUsersGlobalPrivileges("jdoe", "/ccmdb/dev")));
		assertTrue(provider.isCrProcessAdmin("alee", "/ccmdb/dev"));
		assertFalse(provider.isCrProcessAdmin("jdoe", "/ccmdb/dev"));
		// ccm_root is a process admin with or without projects.
		assertTrue(provider.isCrProcessAdmin("ccm_root", "/ccmdb/dev"));
	}

	@Test
	public void reloadsTheProjects() throws Exception {
		PrivilegeProvider provider = ServiceLocator.privilegeProvider();
		// Groups and user names from every project membership.
		assertEquals(set("developers", "alee", "testers", "allstaff"), set(ProjectSecurityUsers.getAllPotentialUsers()));
		// The member value carries user and role as "csmith:Admin".
		TestServer.directory.modify("dn: " + PAYMENTS, "changetype: modify", "add: projectMember", "projectMember: csmith:Admin");
		// The change is not seen before the reload.
		assertFalse(provider.getAUsersGlobalPrivileges("csmith", "/ccmdb/dev").contains("Admin"));
		ProjectsUtils.initOrReloadDynamicPrivilegeInfo();
		assertTrue(provider.getAUsersGlobalPrivileges("csmith", "/ccmdb/dev").contains("Admin"));
		assertEquals(set("developers", "alee", "testers", "allstaff", "csmith"), set(ProjectSecurityUsers.getAllPotentialUsers()));
	}
}
