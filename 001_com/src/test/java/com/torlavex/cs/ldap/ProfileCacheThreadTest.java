/*
 * Starts the server in RDS mode and waits for the background profile thread to fill the profile
 * cache. It then checks that every user of every database has an entry, that only real directory
 * users have a non-empty profile, and that the user and group counts match the test directory.
 */
package com.torlavex.cs.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.util.DbUtils;
import com.torlavex.cs.util.ServiceLocator;

/**
 * RDS mode: the profile cache filled by the profile thread, and the user and group counts.
 */
public class ProfileCacheThreadTest {
	@Test
	public void fillsTheProfilesAndCountsTheDirectory() throws Exception {
		TestServer.startInRdsMode();
		LdapUserInfoCache cache = LdapCacheService.getLdapUserInfoCache();
		// Polls at most 100 times, 100 ms apart, for about 10 seconds; the root account's entry is
		// taken as the sign that filling is done. On timeout the loop ends quietly and the
		// assertions below report the failure.
		for (int i = 0; i < 100 && !cache.doesCacheContainProfileEntry("ccm_root"); i++) {
			Thread.sleep(100);
		}
		for (String user : DbUtils.getAllUsersFromAllDatabases()) {
			assertTrue(user, cache.doesCacheContainProfileEntry(user));
		}
		// ccm_root is no directory user
		assertTrue(cache.getProfile("ccm_root").isEmpty());
		assertFalse(cache.getProfile("jdoe").isEmpty());
		// Both cached counts are expected to be 4 for the test directory.
		assertEquals(Integer.valueOf(4), ServiceLocator.userCountCache().getCount());
		assertEquals(Integer.valueOf(4), ServiceLocator.groupCountCache().getCount());
	}
}
