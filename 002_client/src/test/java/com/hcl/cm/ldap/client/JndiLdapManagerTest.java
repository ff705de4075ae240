package com.hcl.cm.ldap.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.naming.AuthenticationException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.directory.DirectoryServer;

public class JndiLdapManagerTest {
	private static final String GROUPS = "ou=Groups,dc=example,dc=com";
	/**
	 * Set by startServer before any test runs, and shared by every test in the class.
	 */
	private static InMemoryDirectoryServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server pick a free port, so the URL is built from the port it actually
		// listens on.
		server = DirectoryServer.start(0);
		url = "ldap://127.0.0.1:" + server.getListenPort();
	}

	@AfterClass
	public static void stopServer() {
		// True closes the connections that are still open, so the test run does not leave client
		// sockets hanging.
		server.shutDown(true);
	}

	private static LdapManager manager(String loginAttr) {
		return manager(loginAttr, "objectClass=person");
	}

	/**
	 * Binds as the service account and searches under ou=Users; the sn case in the first test
	 * shows that the login attribute selects the entry that a user name is matched against.
	 */
	private static LdapManager manager(String loginAttr, String filter) {
		return LdapManagerFactory.getInstance(url, "cn=ldapadmin,ou=Services,dc=example,dc=com", "admin".toCharArray(),
				loginAttr, "ou=Users,dc=example,dc=com", filter, false, 2000, 2000);
	}

	private static List<String> ids(List<LdapUser> users) {
		List<String> ids = new ArrayList<String>();
		for (LdapUser user : users) {
			ids.add(user.getUserId());
		}
		return ids;
	}

	private interface LdapCall {
		void run() throws LdapException;
	}

	/**
	 * The exception class must match exactly, so expecting LdapException rejects its subclasses;
	 * the AssertionError from fail is not an LdapException and is therefore not caught here.
	 */
	private static void assertFails(Class<? extends LdapException> type, LdapCall call) {
		try {
			call.run();
			fail("expected " + type.getSimpleName());
		} catch (LdapException e) {
			assertEquals(type, e.getClass());
		}
	}

	@Test
	public void authenticatesUsersAndGroupMembers() throws Exception {
		final LdapManager manager = manager("uid");
		manager.authenticateUser("jdoe", "secret".toCharArray());
		manager.authenticateGroupUser("jdoe", "secret".toCharArray(), "cn=admins," + GROUPS);

		// The stub server rewrites a failed bind to carry "data 52e", which becomes invalid
		// credentials; an empty password must not pass either.
		assertFails(LdapInvalidCredentialsException.class, () -> manager.authenticateUser("jdoe", "wrong".toCharArray()));
		assertFails(LdapInvalidCredentialsException.class, () -> manager.authenticateUser("jdoe", new char[0]));
		// An unknown user raises the base exception itself, not one of the credential subclasses.
		assertFails(LdapException.class, () -> manager.authenticateUser("nobody", "secret".toCharArray()));
		// a member of another group, and a group that does not exist
		assertFails(LdapException.class, () -> manager.authenticateGroupUser("alee", "secret".toCharArray(), "cn=admins," + GROUPS));
		assertFails(LdapException.class, () -> manager.authenticateGroupUser("jdoe", "secret".toCharArray(), "cn=nogroup," + GROUPS));
		// two users share the surname
		assertFails(LdapException.class, () -> manager("sn").authenticateUser("Smith", "secret".toCharArray()));
	}

	@Test
	public void listsUsers() throws Exception {
		LdapManager manager = manager("uid");
		List<LdapUser> all = manager.getAllUsers();
		// The sample data holds exactly four users.
		assertEquals(4, all.size());
		assertTrue(ids(all).containsAll(java.util.Arrays.asList("jdoe", "bsmith", "csmith", "alee")));

		List<LdapUser> smiths = manager.getAllUsers("sn", "Smith");
		assertEquals(2, smiths.size());
		assertEquals("Smith", smiths.get(0).getSn());

		// filter characters in a value are escaped, not taken as filter syntax
		assertEquals(0, manager.getAllUsers("cn", "*)(uid=jdoe").size());
		assertEquals(0, manager.getAllUsers("cn", "a\\2a(b)").size());
	}

	@Test
	public void readsGroups() throws Exception {
		LdapManager manager = manager("uid");
		List<String> names = new ArrayList<String>();
		for (LdapGroup group : manager.getUserGroups("jdoe")) {
			names.add(group.getName());
		}
		assertEquals(2, names.size());
		assertTrue(names.containsAll(java.util.Arrays.asList("developers", "admins")));

		LdapGroup testers = manager.getGroup("cn=testers," + GROUPS);
		assertEquals("testers", testers.getName());
		assertEquals(2, testers.getMembers().size());
		// List equality, so members must come back in this order.
		assertEquals(java.util.Arrays.asList("alee", "csmith"), ids(manager.getGroupMembers("cn=testers," + GROUPS)));
		// without a configured filter every member entry counts
		assertEquals(2, manager("uid", null).getGroupMembers("cn=testers," + GROUPS).size());
		// A DN that exists but is not a group gives null, while a missing DN throws, as the check
		// at the end shows.
		assertNull(manager.getGroup("uid=jdoe,ou=Users,dc=example,dc=com"));
		assertEquals(4, manager.getAllGroups().size());
		// a group of another object class, once that class is configured
		server.add("dn: cn=qa," + GROUPS, "objectClass: groupOfNames", "cn: qa", "member: uid=alee,ou=Users,dc=example,dc=com");
		manager.initGroupConfiguration(null, null, "groupOfNames");
		assertEquals(java.util.Arrays.asList("alee"), ids(manager.getGroupMembers("cn=qa," + GROUPS)));

		try {
			manager.getGroup("cn=nogroup," + GROUPS);
			fail();
		} catch (LdapException e) {
			assertEquals("Unable to find group: cn=nogroup," + GROUPS, e.getMessage());
		}
	}

	/** The established connections to the server, as the machine's TCP table lists them. */
	private static long connections() throws Exception {
		// The TCP tables give ports as four uppercase hex digits after a colon, so port 10389
		// becomes ":2895 ".
		String port = String.format(":%04X ", server.getListenPort());
		long count = 0;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String line : Files.readAllLines(Paths.get(table))) {
				String[] fields = line.trim().split("\\s+");
				// The third field is the remote address and the fourth is the state, where 01
				// means established. The appended space makes the match end exactly at the port,
				// and the header line never matches.
				count += (fields[2] + " ").endsWith(port) && fields[3].equals("01") ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void authenticationsAndReconnectsCloseTheirConnections() throws Exception {
		LdapManager manager = manager("uid");
		// The first init runs before the baseline count, so the manager's own connection is
		// already in it.
		manager.init();
		long before = connections();
		for (int i = 0; i < 20; i++) {
			manager.authenticateGroupUser("jdoe", "secret".toCharArray(), "cn=admins," + GROUPS);
			manager.init();
		}
		// Twenty rounds may add fewer than five connections, so leaking one per login or per init
		// fails the check.
		assertTrue(connections() - before < 5);
	}

	@Test(expected = LdapCommunicationException.class)
	public void deadPortIsACommunicationFailure() throws Exception {
		// Nothing listens on port 1, so the refused connection must surface as a communication
		// failure within the 500 ms limits.
		LdapManagerFactory.getInstance("ldap://127.0.0.1:1", "cn=ldapadmin,ou=Services,dc=example,dc=com",
				"admin".toCharArray(), "uid", "ou=Users,dc=example,dc=com", null, false, 500, 500).authenticateUser("jdoe",
						"secret".toCharArray());
	}

	@Test
	public void mapsDirectoryErrorCodes() throws Exception {
		// Each pair is a directory code and the exception name that it must map to; the unknown
		// code 999 falls back to the plain authentication exception.
		String[][] cases = { { "525", "LdapInvalidCredentialsException" }, { "52e", "LdapInvalidCredentialsException" },
				{ "530", "LdapAuthenticationException" }, { "532", "LdapPasswordExpiredException" },
				{ "533", "LdapAuthenticationException" }, { "701", "LdapAuthenticationException" },
				{ "773", "LdapPasswordResetException" }, { "775", "LdapAccountLockedException" },
				{ "999", "LdapAuthenticationException" } };
		for (String[] c : cases) {
			AuthenticationException ex = new AuthenticationException("AcceptSecurityContext error, data " + c[0] + ", v3839");
			// The code is the assertion message, so a failure names the case that failed.
			assertEquals(c[0], c[1], LdapUtil.getLdapAuthenticationException(ex).getClass().getSimpleName());
		}
	}
}
