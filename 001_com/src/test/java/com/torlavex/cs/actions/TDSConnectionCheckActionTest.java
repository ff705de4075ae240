/*
 * Configures the directory (LDAP) connection through checkLDAPConnection. With
 * testConnectionEnabled true the action only checks and stays on the configure page with a
 * message. With it false it saves ldap_config.xml and forwards to adminLogin. NAME_ASCENDING runs
 * failuresStayOnThePage before savesATestedConnection, since "f" sorts before "s", so the failures
 * see no saved file.
 */
package com.torlavex.cs.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.DynaActionForm;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.util.PTUtility;

/**
 * Configuring the directory (LDAP) connection through the action, as its pages post to it,
 * on a server started without one. The failures run first, while nothing is saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TDSConnectionCheckActionTest extends ActionTestSupport {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.startUnconfigured();
		readStrutsConfig();
	}

	/**
	 * Builds the full form the configure page posts; test selects check only (true) or save
	 * (false).
	 */
	private DynaActionForm ldapForm(String url, String password, String filter, boolean test) throws Exception {
		return form("url", url, "user", "cn=ldapadmin,ou=Services,dc=example,dc=com", "password", password, "loginAttribute", "uid",
				"searchBase", "ou=Users,dc=example,dc=com", "filterCriteria", filter, "testConnectionEnabled", String.valueOf(test));
	}

	private String post(DynaActionForm form) {
		// Cleared so message() sees only this post's messages, not those of the one before.
		attributes.clear();
		ActionForward forward = action.checkLDAPConnection(mapping(), form, request, null);
		return forward.getName();
	}

	@Test
	public void savesATestedConnection() throws Exception {
		File ldapConfig = new File(PTUtility.getWsconfigDir(), "ldap_config.xml");
		assertEquals("ldapConfigure", action.populateConnectionParameters(mapping(), form(), request, null).getName());

		assertEquals("ldapConfigure", post(ldapForm(TestServer.ldapUrl, "admin", "objectClass=person", true)));
		// A check whose filter matches entries reports success, and the posted URL goes back into
		// the request.
		assertEquals("TCSConnection was successful", message());
		assertEquals(TestServer.ldapUrl, attributes.get("url"));
		// A filter matching no one still connects, but yields a message whose key starts with TCW,
		// and nothing is saved.
		assertEquals("ldapConfigure", post(ldapForm(TestServer.ldapUrl, "admin", "objectClass=nobody", true)));
		assertTrue(message().startsWith("TCW"));
		assertFalse(ldapConfig.exists());

		// With the flag off the connection is saved and the action moves on to the login.
		assertEquals("adminLogin", post(ldapForm(TestServer.ldapUrl, "admin", "objectClass=person", false)));
		String saved = new String(Files.readAllBytes(ldapConfig.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("<url>" + TestServer.ldapUrl + "</url>") && !saved.contains(">admin<"));
		// Owner read and write only; this needs a file system with POSIX permissions.
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(ldapConfig.toPath())));
		// Once saved, the populate call skips the configure page.
		assertEquals("adminLogin", action.populateConnectionParameters(mapping(), form(), request, null).getName());
	}

	@Test
	public void failuresStayOnThePage() throws Exception {
		// A check against an address where connecting fails.
		assertEquals("ldapConfigure", post(ldapForm("ldap://127.0.0.1:1", "admin", "", true)));
		assertEquals(PTUtility.getSystemData().getResourceString("tdsConnectionCheck"), message());
		// A wrong password while saving fails at initialization.
		assertEquals("ldapConfigure", post(ldapForm(TestServer.ldapUrl, "wrong", "", false)));
		assertEquals("LDAP initialization failed.", message());
		// The posted values go back into the request, so the page shows them again.
		assertEquals("wrong", attributes.get("password"));

		// a configuration file that cannot be written
		Path ldapConfig = Files.createSymbolicLink(new File(PTUtility.getWsconfigDir(), "ldap_config.xml").toPath(), new File("/nonexistent/ldap_config.xml").toPath());
		try {
			assertEquals("ldapConfigure", post(ldapForm(TestServer.ldapUrl, "admin", "", false)));
			assertEquals("Error while saving LDAP configuration file.", message());
		} finally {
			Files.delete(ldapConfig);
		}
	}
}
