/*
 * Configures the RDS (TDS) connection through checkTDSConnection on a server started in RDS mode
 * with no connection. A wrong password keeps the configure page and writes nothing. The right one
 * forwards to adminLogin, saves tds_config.xml and creates the Config entry in the directory. The
 * test then leaves stored parameters without a live connection and checks that
 * populateConnectionParameters fills the form and reconnects.
 */
package com.torlavex.cs.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.struts.action.DynaActionForm;
import org.junit.BeforeClass;
import org.junit.Test;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.ldap.TDSClient;
import com.torlavex.cs.ldap.TDSInformation;
import com.torlavex.cs.util.PTUtility;

/**
 * Configuring the RDS connection through the action, on a server started in RDS mode
 * without one.
 */
public class TDSConnectionCheckActionRdsTest extends ActionTestSupport {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.startInRdsModeUnconfigured();
		readStrutsConfig();
	}

	private String post(String url, String password) throws Exception {
		// Only the URL and password vary; the bind user is fixed. The result is the forward's
		// name.
		return action.checkTDSConnection(mapping(), form("url", url, "user", "cn=ldapadmin,ou=Services,dc=example,dc=com", "password", password),
				request, null).getName();
	}

	@Test
	public void connectsAndStoresTheRdsConnection() throws Exception {
		File stored = new File(PTUtility.getWsconfigDir(), "tds_config.xml");
		// With nothing configured, the configure page is shown.
		assertEquals("tdsConfigure", action.populateConnectionParameters(mapping(), form(), request, null).getName());
		assertEquals("tdsConfigure", post(TestServer.rdsUrl(), "wrong"));
		assertEquals(PTUtility.getSystemData().getResourceString("authenticationFailed"), message());
		// A failed check must not write the configuration file.
		assertFalse(stored.exists());

		assertEquals("adminLogin", post(TestServer.rdsUrl(), "admin"));
		String saved = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
		// The URL is saved, but not the password as plain element text.
		assertTrue(saved.contains(TestServer.rdsUrl()) && !saved.contains(">admin<"));
		assertNotNull(TestServer.directory.getEntry("cn=Config,ou=Change,dc=example,dc=com"));

		// stored parameters without a connection, as after a restart: the form is filled and connects
		File aside = new File(stored.getPath() + ".aside");
		// reInitialize runs while the file is moved aside, so no connection is made; the file is
		// then put back, leaving parameters on disk and no connection, as after a restart.
		assertTrue(stored.renameTo(aside));
		TDSInformation.getInstance().reInitialize();
		assertTrue(aside.renameTo(stored));
		DynaActionForm form = form();
		assertEquals("adminLogin", action.populateConnectionParameters(mapping(), form, request, null).getName());
		assertEquals(TestServer.rdsUrl(), form.get("url"));
		// The populate call made the connection.
		assertNotNull(TDSClient.getInstance().getTdsCtx());
	}
}
