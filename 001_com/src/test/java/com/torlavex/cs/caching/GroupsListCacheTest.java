package com.torlavex.cs.caching;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.util.ServiceLocator;

/**
 * Fixed groups in the configuration's groups list: the update thread fills the cache
 * per group, nested members included.
 */
public class GroupsListCacheTest {
	@Test
	public void updateThreadCachesTheListedGroups() throws Exception {
		TestServer.startInRdsMode("groups_list", "developers|allstaff");
		LdapUserGroupCache cache = ServiceLocator.ldapUserGroupCache();
		for (int i = 0; i < 50 && cache.getAUsersGroups("alee").isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList("developers", "allstaff"), cache.getAUsersGroups("jdoe", false));
		assertEquals(Arrays.asList("allstaff"), cache.getAUsersGroups("alee", false));
	}
}
