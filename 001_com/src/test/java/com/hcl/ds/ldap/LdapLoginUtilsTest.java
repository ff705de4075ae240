package com.hcl.ds.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hcl.cm.ldap.client.LdapCommunicationException;
import com.torlavex.cs.TestServer;
import com.torlavex.cs.config.ServerTypeService;
import com.torlavex.cs.ldap.ProfileBean;
import com.torlavex.cs.util.LicensingException;
import com.torlavex.cs.util.LoginException;
import com.torlavex.cs.util.LoginResult;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

/**
 * LDAP mode: log-in, the directory's users, and its status.
 */
public class LdapLoginUtilsTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Fetches the expected text the way the server does, so the assertions do not depend on the
	 * wording of the resources.
	 */
	private static String text(String key, Object... params) {
		return params.length == 0 ? PTUtility.getSystemData().getResourceString(key) : PTUtility.getSystemData().getResourceString(key, params);
	}

	@Test
	public void adminLogInMeetsTheLicenceCheck() throws Exception {
		// The credentials pass but the licence check refuses, so no token is issued and the
		// message names the user '_change_admin'.
		LoginResult admin = LdapLoginUtils.loginAdmin("admin", "changeadmin", "Admin", "");
		assertNull(admin.getToken());
		assertTrue(admin.getErrorMessage().startsWith("No licence is available for user '_change_admin'"));

		assertEquals(text("authenticationFailed"), LdapLoginUtils.loginAdmin("admin", "wrong", "Admin", "").getErrorMessage());
		assertEquals(text("authenticationFailed"), LdapLoginUtils.loginAdmin("jdoe", "secret", "Admin", "").getErrorMessage());
		// An empty password here, and a role other than Admin on the next line, both give java0566
		// filled with user, role and the empty fourth argument instead of authenticationFailed.
		assertEquals(text("java0566", new Object[] { "admin", "Admin", "" }), LdapLoginUtils.loginAdmin("admin", "", "Admin", "").getErrorMessage());
		assertEquals(text("java0566", new Object[] { "jdoe", "User", "" }), LdapLoginUtils.loginAdmin("jdoe", "secret", "User", "").getErrorMessage());
	}

	@Test
	public void preLoginListsTheUsersDatabasesAndRoles() throws Exception {
		LoginResult jdoe = LdapLoginUtils.preLogin("jdoe", "secret");
		assertTrue(jdoe.isAuthSuccess());
		// The keys are compared as an ordered list, so the test relies on /ccmdb/dev coming before
		// /ccmdb/test.
		assertEquals(Arrays.asList("/ccmdb/dev", "/ccmdb/test"), new java.util.ArrayList<String>(jdoe.getDatabaseAndRole().keySet()));
		assertTrue(jdoe.getDatabaseAndRole().get("/ccmdb/test").contains("Developer"));
		assertFalse(jdoe.getDatabaseAndRole().get("/ccmdb/test").contains("Admin"));

		assertEquals(text("authenticationFailed"), LdapLoginUtils.preLogin("jdoe", "wrong").getErrorMessage());
		assertEquals(text("authenticationFailed"), LdapLoginUtils.preLogin("nobody", "secret").getErrorMessage());

		// testing another directory configuration leaves the saved one to log in with
		LDAPConnectionParameters other = new LDAPConnectionParameters();
		// This configuration differs from the saved ldap_config.xml in its login attribute (cn,
		// not uid) and its empty filter. A pre-login that still succeeds afterwards shows that
		// testing did not replace the saved configuration.
		other.setUrl(TestServer.ldapUrl);
		other.setUserId("cn=ldapadmin,ou=Services,dc=example,dc=com");
		other.setPassword("admin", true);
		other.setLoginAttribute("cn");
		other.setSearchBase("ou=Users,dc=example,dc=com");
		other.setFilter("");
		assertEquals(4, LdapServiceProvider.testConnection(other));
		assertTrue(LdapLoginUtils.preLogin("jdoe", "secret").isAuthSuccess());

		// the roles are looked up under the lower-cased name only while that is configured
		assertTrue(LdapLoginUtils.preLogin("JDoe", "secret").getDatabaseAndRole().isEmpty());
		TestServer.setSystemSetting("lower_case_ldap_usernames", "true");
		// With the setting on, JDoe is looked up as jdoe and gets the two databases seen above.
		// The setting is turned off again at once so that later tests see it off.
		assertEquals(2, LdapLoginUtils.preLogin("JDoe", "secret").getDatabaseAndRole().size());
		TestServer.setSystemSetting("lower_case_ldap_usernames", "false");
	}

	@Test
	public void userLoginMeetsTheLicenceCheck() throws Exception {
		try {
			LdapLoginUtils.userLogin("jdoe", "secret", "User", "/ccmdb/dev");
			fail();
		} catch (LoginException e) {
			// The password is right but the licence check fails, so the LoginException wraps a
			// LicensingException.
			assertTrue(e.getCause() instanceof LicensingException);
		}
		try {
			LdapLoginUtils.userLogin("jdoe", "wrong", "User", "/ccmdb/dev");
			fail();
		} catch (LoginException e) {
			assertEquals(text("authenticationFailed"), e.getMessage());
		}
		ServerTypeService standalone = ServiceLocator.getServerTypeService();
		// The property is set before ServerTypeService.load so that the loaded service is a remote
		// one. finally clears the property and puts the standalone service back for the other
		// tests.
		System.setProperty("server.type", "remote");
		ServiceLocator.setServerTypeService(ServerTypeService.load());
		try {
			LdapLoginUtils.userLogin("jdoe", "secret", "User", "/ccmdb/dev");
			fail();
		} catch (LoginException e) {
			assertEquals(text("userLoginToRemoteErrMsg"), e.getMessage());
		} finally {
			System.clearProperty("server.type");
			ServiceLocator.setServerTypeService(standalone);
		}
	}

	@Test
	public void listsTheDirectorysUsersWithTheirRoles() throws Exception {
		List<ProfileBean> users = LdapServiceProvider.listUsers();
		assertEquals(4, users.size());
		ProfileBean jdoe = null;
		for (ProfileBean user : users) {
			// If no user has uid jdoe, jdoe stays null and the next line fails with a
			// NullPointerException.
			if (user.getUid().equals("jdoe")) {
				jdoe = user;
			}
		}
		assertEquals("Jane Doe (jdoe)", jdoe.getDisplayName());
		assertEquals("Jane", jdoe.getGivenName());
		assertEquals("Doe", jdoe.getSn());
		assertEquals(Arrays.asList("developer", "ccm_admin"), jdoe.getRolesByDatabase().get("/ccmdb/dev"));
	}

	@Test
	public void reportsAStoppedDirectory() throws Exception {
		assertTrue(LdapServiceProvider.isLdapUp());
		assertEquals(4, LdapServiceProvider.getUserCount());
		// shutDown(true) also closes open connections. finally starts listening again so that
		// later tests find the directory up.
		TestServer.directory.shutDown(true);
		try {
			assertFalse(LdapServiceProvider.isLdapUp());
			// With the directory down, the user count reads 0 rather than throwing, and pre-login
			// reports authServerUnavailable instead of authenticationFailed.
			assertEquals(0, LdapServiceProvider.getUserCount());
			assertEquals(text("authServerUnavailable"), LdapLoginUtils.preLogin("jdoe", "secret").getErrorMessage());
			try {
				LdapLoginUtils.userLogin("jdoe", "secret", "User", "/ccmdb/dev");
				fail();
			} catch (LoginException e) {
				// userLogin throws instead, with the directory URL in the message and the
				// LdapCommunicationException as the cause.
				assertTrue(e.getMessage().startsWith("Unable to connect to the LDAP Server: " + TestServer.ldapUrl));
				assertTrue(e.getCause() instanceof LdapCommunicationException);
			}
		} finally {
			TestServer.directory.startListening();
		}
	}
}
