/*
 * LDAP mode with project security off. PrivilegeProvider derives privileges from the CM roles a
 * user has in each database, and ccm_root is a process admin even in a database where no one has
 * roles. LdapUserGroupCache answers from its cache when the flag is false and loads from the
 * directory, expanding nested groups, when it is true. Loaded groups stay cached after the
 * directory changes.
 */
package com.torlavex.cs.dynamicroles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.caching.LdapUserGroupCache;
import com.torlavex.cs.util.ServiceLocator;

/**
 * LDAP mode with project security off: the users' groups and their CM privileges.
 */
public class PrivilegeProviderTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Set helpers compare results regardless of order and duplicates; the other tests of the
	 * package use them too.
	 */
	static <T> Set<T> set(Collection<T> values) {
		return new HashSet<T>(values);
	}

	@SafeVarargs
	static <T> Set<T> set(T... values) {
		return set(Arrays.asList(values));
	}

	@Test
	public void privilegesFromTheCmRolesOfTheDatabase() throws Exception {
		PrivilegeProvider provider = ServiceLocator.privilegeProvider();
		assertEquals(set("User", "Developer", "Admin", "ProcessAdmin", "HomePageAdmin"),
				set(provider.getAUsersGlobalPrivileges("jdoe", "/ccmdb/dev")));
		// In the test database jdoe has fewer roles than in dev.
		assertEquals(set("User", "Developer"), set(provider.getAllPossiblePrivilegesForAUser("jdoe", "/ccmdb/test")));
		assertTrue(provider.isCrProcessAdmin("jdoe", "/ccmdb/dev"));
		assertFalse(provider.isCrProcessAdmin("jdoe", "/ccmdb/test"));
		assertFalse(provider.isCrProcessAdmin("bsmith", "/ccmdb/dev"));
		// ccm_root counts even for a database no one has roles in.
		assertTrue(provider.isCrProcessAdmin("ccm_root", "/ccmdb/none"));

		// project security switched on before its provider has started
		TestServer.setSystemSetting("project_security", "true");
		try {
			// With the setting on but no dynamic provider started, the answers are empty rather
			// than the role privileges.
			assertTrue(provider.getAllPossiblePrivilegesForAUser("bsmith", "/ccmdb/dev").isEmpty());
			assertTrue(provider.getUsersAssignedProjects("bsmith").isEmpty());
		} finally {
			// Switched off in finally so the group test runs with project security off.
			TestServer.setSystemSetting("project_security", "false");
		}
	}

	@Test
	public void groupsFetchedOnceAndNestedGroupsExpanded() throws Exception {
		LdapUserGroupCache cache = ServiceLocator.ldapUserGroupCache();
		// Nothing loaded yet, and false does not load.
		assertEquals(Collections.emptyList(), cache.getAUsersGroups("jdoe", false));
		// allstaff holds developers
		assertEquals(set("developers", "admins", "allstaff"), set(cache.getAUsersGroups("jdoe", true)));

		// the cached groups stay until the entry is refreshed
		TestServer.directory.modify("dn: cn=admins,ou=Groups,dc=example,dc=com", "changetype: modify", "delete: member",
				"member: uid=jdoe,ou=Users,dc=example,dc=com");
		// The cached answer ignores the removal from admins.
		assertEquals(set("developers", "admins", "allstaff"), set(cache.getAUsersGroups("jdoe", true)));
		// An unknown user gets an empty list, not null.
		assertEquals(Collections.emptyList(), cache.getAUsersGroups("nobody", true));
	}
}
