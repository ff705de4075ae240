/*
 * Exercises the directory-backed preference and profile service against a test server that runs in
 * RDS mode, checking what each write leaves in the local cache and in the directory itself. All
 * tests share that server and its settings file, so a setting appended by one test stays in force
 * for any test that runs later. The `map` helper builds expected maps from key/value pairs. The
 * `setting` helper appends a property and reloads the application settings, so the service sees
 * the change without a restart.
 */
package com.torlavex.cs.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.user.DisplayName;
import com.torlavex.cs.util.LoginException;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.PasswordManager;
import com.torlavex.cs.util.ServiceLocator;
import com.torlavex.tds.common.TDSInvalidCredentialsException;
import com.torlavex.tds.common.TDSNoSuchObjectException;

/**
 * RDS mode: preferences and profiles kept in the directory.
 */
public class PreferencesRdsTest {
	@BeforeClass
	public static void start() throws Exception {
		// Runs once before all tests of the class; every test here needs the directory to be
		// reachable.
		TestServer.startInRdsMode();
	}

	/**
	 * Reads the arguments as key, value, key, value, so map("a", "1", "b", "2") gives {a=1, b=2};
	 * an odd count throws ArrayIndexOutOfBoundsException at the last key, because i + 1 runs past
	 * the end.
	 */
	static Map<String, Object> map(String... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static void setting(String key, String value) throws Exception {
		// Opened in append mode so existing settings stay; the leading newline keeps the new entry
		// off a last line that has no line break.
		try (Writer w = new FileWriter(new File(PTUtility.getSystemDir(), "app.properties"), true)) {
			w.write("\n" + key + "=" + value + "\n");
		}
		// Without the reload the service would keep using the values it read earlier, and the
		// appended line would have no effect.
		ServiceLocator.appSettings().reload();
	}

	@Test
	public void preferencesAndProfilesLiveInTheDirectory() throws Exception {
		// With the last argument true, the write is expected to reach the directory, as the next
		// line checks by reading the directory directly.
		LdapCacheService.setUserPreferences("jdoe", map("a", "1"), true);
		assertEquals(map("a", "1"), TDSService.getUserPreferences("jdoe"));
		// Dropping the user's cache entry means the following read cannot be answered from the
		// value just written into memory.
		LdapCacheService.getLdapUserInfoCache().clearCacheForAUser("jdoe");
		assertEquals(map("a", "1"), LdapCacheService.getUserPreferences("jdoe", true, false));
		LdapCacheService.deletePreferences("jdoe", true);
		assertTrue(TDSService.getUserPreferences("jdoe").isEmpty());

		assertEquals("Jane", LdapCacheService.getUserProfile("jdoe", false).get("user_first_name"));
		assertEquals("+1 555 0100", LdapCacheService.getUserProfile("jdoe", false).get("user_phone"));
		// The system-preferences pseudo-user has no directory entry, so its profile is expected to
		// be empty.
		assertTrue(LdapCacheService.getUserProfile("_SYSTEM_PREFERENCES", false).isEmpty());
		TDSService.setSharedPreferencesTimeStamp("1234");
		assertEquals("1234", TDSService.getSharedPreferencesTimeStamp());

		// blocks of two users: three queries for five names
		setting("ldap.query_users_size", "2");
		List<String> users = Arrays.asList("jdoe", "bsmith", "csmith", "alee", "nobody");
		assertEquals(3, LdapCacheService.getQueries(users).size());
		// A TreeSet sorts the names, so the assertion does not depend on the order in which the
		// blocked queries return them.
		Set<String> names = new TreeSet<String>();
		for (DisplayName name : LdapCacheService.getUsersDisplayNames(users)) {
			names.add(name.getDisplayName());
		}
		// The id with no directory entry comes back as the bare id, while the others come back as
		// first and last name.
		assertEquals("[Alice Lee, Bob Smith, Carol Smith, Jane Doe, nobody]", names.toString());
	}

	@Test
	public void cachedPreferencesAndTheDirectory() throws Exception {
		// a fresh cache answers reads; a stale one is read again
		LdapCacheService.setUserPreferences("bsmith", map("a", "1"), true);
		// Writes to the directory past the cache, so the cache and the directory now disagree.
		TDSService.setUserPreferences("bsmith", map("e", "5"));
		// The cached value still wins, because the entry is fresh under the cache duration in
		// force.
		assertEquals(map("a", "1"), LdapCacheService.getUserPreferences("bsmith", true, false));
		// A duration of 0 makes any cached entry stale as soon as any time has passed.
		setting("ldap.tds.preferences_cache_duration", "0");
		// Refreshes the cached entry; the directory still holds e=5, as the read two lines down
		// shows.
		LdapCacheService.setUserPreferences("bsmith", map("a", "1"), false);
		// The pause lets the clock move past the entry's time, so under a zero duration the entry
		// counts as stale.
		Thread.sleep(5);
		assertEquals(map("e", "5"), LdapCacheService.getUserPreferences("bsmith", true, true));
		// Restores a long duration, so that later reads in this class are answered from the cache
		// again.
		setting("ldap.tds.preferences_cache_duration", "900000");

		// keys set locally are merged into what the directory holds and written back, once
		TDSService.setUserPreferences("bsmith", map("c", "3"));
		// The locally set key b is merged with the c that the directory holds, and the result is
		// written back, as the next two checks show.
		LdapCacheService.setSpecificUserPreferences("bsmith", map("b", "2"));
		assertEquals(map("c", "3", "b", "2"), LdapCacheService.getUserPreferences("bsmith", false, false));
		assertEquals(map("c", "3", "b", "2"), TDSService.getUserPreferences("bsmith"));
		// A direct directory write replaces the whole map, and the next read returns only d, so b
		// was not merged in a second time.
		TDSService.setUserPreferences("bsmith", map("d", "4"));
		assertEquals(map("d", "4"), LdapCacheService.getUserPreferences("bsmith", false, false));

		// shared preferences stored locally stay out of the directory
		TestServer.setSystemSetting("shared_preferences_stored_locally", "true");
		// While shared preferences are stored locally, the directory stays empty for this
		// pseudo-user, but the service still returns the value.
		LdapCacheService.setUserPreferences("_SHARED_PREFERENCES", map("s", "1"), true);
		assertTrue(TDSService.getUserPreferences("_SHARED_PREFERENCES").isEmpty());
		assertEquals(map("s", "1"), LdapCacheService.getUserPreferences("_SHARED_PREFERENCES", false, false));
		TestServer.setSystemSetting("shared_preferences_stored_locally", "false");
		// With local storage switched off again, the write reaches the directory.
		LdapCacheService.setUserPreferences("_SHARED_PREFERENCES", map("s", "2"), true);
		assertEquals(map("s", "2"), TDSService.getUserPreferences("_SHARED_PREFERENCES"));
	}

	@Test
	public void authenticatesUsersAndExpandsGroups() throws Exception {
		// The service is given passwords in encrypted form, so every login in this test encrypts
		// its password first.
		String secret = new PasswordManager().encrypt("secret");
		// A successful login returns the user's directory entry, and its DN is checked.
		assertEquals("uid=jdoe,ou=Users,dc=example,dc=com", LdapCacheService.authenticateUser("jdoe", secret).getDn());
		assertFailure(TDSInvalidCredentialsException.class, "jdoe", new PasswordManager().encrypt("wrong"));
		assertFailure(TDSNoSuchObjectException.class, "nobody", secret);
		// This login takes no password and is expected to leave the user's profile in the cache,
		// as the next line checks.
		LdapCacheService.authenticateAppUser("alee");
		assertEquals("Alice", LdapCacheService.getLdapUserInfoCache().getProfile("alee").get("user_first_name"));
		try {
			// An id with no directory entry must fail with TdsAuthenticationException.
			LdapCacheService.authenticateAppUser("nobody");
			fail();
		} catch (TdsAuthenticationException expected) {
		}
	}

	/**
	 * Passes only if authentication throws LoginException whose direct cause is exactly the given
	 * class; a subclass as cause fails the equals check, and a missing cause throws
	 * NullPointerException.
	 */
	private static void assertFailure(Class<?> cause, String user, String password) {
		try {
			LdapCacheService.authenticateUser(user, password);
			fail();
		} catch (LoginException e) {
			assertEquals(cause, e.getCause().getClass());
		}
	}
}
