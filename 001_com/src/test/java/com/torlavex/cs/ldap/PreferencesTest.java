/*
 * Checks preferences and profiles in LDAP mode, where the service keeps them in a local data store
 * on disk. One test writes preferences and reads them back, including the read-security value. It
 * then builds profiles with LDAP attribute aliases and per-database keys, and formats display
 * names under each name-format setting. Finally it restarts the store to show the data survived.
 * The test reuses the map helper from the RDS test.
 */
package com.torlavex.cs.ldap;

import static com.torlavex.cs.ldap.PreferencesRdsTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hcl.ds.data.LdapDataService;
import com.hcl.ds.ldap.LdapServiceProvider;
import com.torlavex.cs.TestServer;

/**
 * LDAP mode: preferences and profiles in the data store, which is on disk.
 */
public class PreferencesTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void preferencesAndProfilesInTheDataStore() throws Exception {
		LdapCacheService.setUserPreferences("jdoe", map("a", "1"), true);
		// The specific write adds its key to the existing map instead of replacing it, as the
		// expected union of both keys shows.
		LdapCacheService.setSpecificUserPreferences("jdoe", map("user_read_security_value", "high"));
		Map<String, Object> preferences = map("a", "1", "user_read_security_value", "high");
		assertEquals(preferences, LdapCacheService.getUserPreferences("jdoe", false, false));
		assertEquals("high", LdapCacheService.getReadSecurityValue("jdoe"));
		// A user who never set the key gets an empty string, not null.
		assertEquals("", LdapCacheService.getReadSecurityValue("bsmith"));

		// profiles as listUsers puts them, with the LDAP alias and per-database keys
		LdapServiceProvider.listUsers();
		LdapCacheService.getUserProfileFromTempCache("jdoe");
		Map<String, String> profile = LdapCacheService.getUserProfileWithLdapMappings("jdoe", "/ccmdb/dev", false);
		assertEquals("Jane", profile.get("user_first_name"));
		assertTrue(profile.containsKey("mail") && profile.containsKey("telephoneNumber"));
		// A key put in the temporary cache comes back with the database path appended, so
		// user_default_release becomes user_default_release_/ccmdb/dev.
		LdapCacheService.setTemporaryProfileCache("bsmith", Collections.singletonMap("user_default_release", "r1"));
		LdapCacheService.getUserProfileFromTempCache("bsmith");
		assertEquals("r1", LdapCacheService.getUserProfileWithLdapMappings("bsmith", "/ccmdb/dev", false).get(
				"user_default_release_/ccmdb/dev"));
		// Neither the shared-preferences pseudo-user nor the root account has a profile.
		assertTrue(LdapCacheService.getUserProfile("_SHARED_PREFERENCES", true).isEmpty());
		assertTrue(LdapCacheService.getUserProfile("ccm_root", true).isEmpty());

		assertEquals("Jane Doe", LdapCacheService.getUserDisplayName("jdoe"));
		// The format setting takes effect on the next call with no restart: first and last name by
		// default, "Last, First" for LASTFIRST, and the bare id for userID.
		TestServer.setSystemSetting("user_name_format", "LASTFIRST");
		assertEquals("Doe, Jane", LdapCacheService.getUserDisplayName("jdoe"));
		TestServer.setSystemSetting("user_name_format", "userID");
		assertEquals("jdoe", LdapCacheService.getUserDisplayName("jdoe"));

		// a restarted store still has them
		LdapDataService.getInstance().shutdownDataStore();
		LdapDataService.init();
		assertEquals(preferences, new LdapUserInfoCache().getPreferences("jdoe"));
	}
}
