/*
 * Tests SystemData on a started server. Report and list box lookups for a session cascade from the
 * user's own configuration through the shared profile to pt.cfg. Passing ID_USER_PROFILE,
 * ID_SHARED_PROFILE or ID_SYSTEM asks one level only. The shared configuration is saved with
 * SetSharedCfg between acquireSharedWriteLock and releaseSharedWriteLock. Tests that change
 * settings or pt.cfg restore them in finally, since every test uses the same SystemData.
 */
package com.torlavex.cs.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torlavex.cs.ChangeRuntimeException;
import com.torlavex.cs.TestServer;
import com.torlavex.cs.cmapi.CcmApi;
import com.torlavex.cs.util.PTError;
import com.torlavex.cs.util.PTUtility;

/**
 * The system configuration: pt.cfg and its settings, the cascade of a user's own configuration,
 * the shared preferences and pt.cfg, and saving them.
 */
public class SystemDataTest {
	/**
	 * Database path used for most sessions below.
	 */
	private static final String DEV = "/ccmdb/dev";
	/**
	 * Fetched once after the server starts and used by every test.
	 */
	private static SystemData systemData;

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		systemData = PTUtility.getSystemData();
	}

	private static String query(ConfigEntry report) {
		// An absent report gives null instead of throwing.
		return report == null ? null : report.GetValue("query");
	}

	private static boolean saveShared(String cfg) {
		// Fails the test if the lock is not granted. The finally releases it even when
		// SetSharedCfg throws.
		assertTrue(systemData.acquireSharedWriteLock());
		try {
			// Replaces the whole shared configuration with the given text, whose sections are
			// separated by newlines.
			return systemData.SetSharedCfg(new PTError(), new ConfigFile(SystemData.ID_SHARED_PROFILE, cfg), DEV);
		} finally {
			systemData.releaseSharedWriteLock();
		}
	}

	@Test
	public void userAndSharedConfigurationsOverrideTheSystemOne() throws Exception {
		String token = PTUtility.getSessionTable().openSession("csmith", DEV, "User");
		PTError error = new PTError();
		// Nothing saved yet, so both answers come from pt.cfg.
		assertEquals("crstatus!='closed'", query(systemData.GetRelReportItem("All Open CRs", token, error)));
		assertEquals("low", systemData.GetListBoxItem("priority", token, error).GetValuebyIndex(0));

		// The shared profile now overrides both items.
		assertTrue(saveShared("[REPORT All Open CRs]\nquery=shared\n[LISTBOX priority]\nvalues=shared"));
		assertEquals("shared", query(systemData.GetRelReportItem("All Open CRs", token, error)));
		assertEquals("shared", systemData.GetListBoxItem("priority", token, error).GetValuebyIndex(0));

		// The user profile text separates its lines with the delimiter token, not with newlines.
		ConfigFile own = new ConfigFile(SystemData.ID_USER_PROFILE, "[REPORT All Open CRs][CONTINUUS_CFG_DELIMITER]query=mine");
		assertTrue(systemData.SetCfg(token, error, own));
		// The user's loaded configuration is released; the next lookup then answers with the saved
		// value.
		systemData.releaseUserCfg(new CcmApi().GetActiveUserInfo(token));
		assertEquals("mine", query(systemData.GetRelReportItem("All Open CRs", token, error)));
		// each level on its own
		assertEquals("mine", query(systemData.GetRelReportItem("All Open CRs", token, SystemData.ID_USER_PROFILE, error)));
		assertEquals("shared", query(systemData.GetRelReportItem("All Open CRs", token, SystemData.ID_SHARED_PROFILE, error)));
		assertEquals("crstatus!='closed'", query(systemData.GetRelReportItem("All Open CRs", token, SystemData.ID_SYSTEM, error)));
		// A level that lacks the item answers null, with no fallback to the next level.
		assertNull(systemData.GetListBoxItem("priority", token, SystemData.ID_USER_PROFILE, error));
		assertNull(systemData.GetDataListBoxItem("CRREPORTPREDEFINED", token, SystemData.ID_SHARED_PROFILE, error));
		// Items missing at a level do not count as a fatal error.
		assertFalse(error.isFatalError());
		// without a session only the system configuration answers
		assertEquals("crstatus!='closed'", query(systemData.GetRelReportItem("All Open CRs", "no-such-token", error)));
		assertFalse(systemData.SetCfg("no-such-token", error, own));
		// the shared configuration is written only under the lock
		try {
			// Fetching the shared profile for writing without holding the lock throws.
			systemData.GetCfg(null, DEV, SystemData.ID_SHARED_PROFILE, error, false, true);
			fail();
		} catch (ChangeRuntimeException expected) {
		}
	}

	@Test
	public void transitionUsersAreThoseOfTheUsersDatabase() throws Exception {
		// The users offered depend on the session's database and role. The Admin session in the
		// third call gets all five users of its database, and the test database offers three.
		assertEquals(Arrays.asList("bsmith", "ccm_root", "csmith", "jdoe"), systemData.getTransitionUsers(PTUtility.getSessionTable().openSession("bsmith", DEV, "User")));
		assertEquals(Arrays.asList("alee", "ccm_root", "jdoe"), systemData.getTransitionUsers(PTUtility.getSessionTable().openSession("alee", "/ccmdb/test", "User")));
		assertEquals(Arrays.asList("alee", "bsmith", "ccm_root", "csmith", "jdoe"), systemData.getTransitionUsers(PTUtility.getSessionTable().openSession("jdoe", DEV, "Admin")));
	}

	@Test
	public void folderSecurityHidesReportsOfUnreadableFolders() throws Exception {
		String developer = PTUtility.getSessionTable().openSession("bsmith", DEV, "User");
		String admin = PTUtility.getSessionTable().openSession("jdoe", DEV, "User");
		PTError error = new PTError();
		// With folder security off, the developer sees the report.
		assertEquals("crstatus='concluded'", query(systemData.GetRelReportItem("Process Audit", developer, error)));
		TestServer.setSystemSetting("enable_folder_security", "true");
		try {
			// Hidden from the developer once folder security is on, while the jdoe session still
			// gets it.
			assertNull(systemData.GetRelReportItem("Process Audit", developer, error));
			assertEquals("crstatus='concluded'", query(systemData.GetRelReportItem("Process Audit", admin, error)));
			assertEquals("crstatus!='closed'", query(systemData.GetRelReportItem("All Open CRs", developer, SystemData.ID_SYSTEM, error)));
			// a category with no list for the role, and a list naming a report the configuration lacks
			assertTrue(saveShared("[REPORT Team]\nquery=team\n[LIST team]\ntype=REPORT\nvalues=Gone|Team\n"
					+ "[DATALISTBOX CRREPORTSHARED]\nlists.Admin=team\n[DATALISTBOX CRQUERYREPORTSHARED]\nlists=team"));
			// The missing Gone entry does not stop Team from resolving for the developer.
			assertEquals("team", query(systemData.GetRelReportItem("Team", developer, error)));
		} finally {
			// Restored in finally so the other tests run with folder security off.
			TestServer.setSystemSetting("enable_folder_security", "false");
		}
	}

	@Test
	public void reloadReadsTheEditedFileAndChecksIt() throws Exception {
		assertTrue(systemData.CheckData());
		assertEquals("FIRSTLAST", systemData.getUserNameFormat());
		assertEquals(Arrays.asList("Admin", "ProcessAdmin", "HomePageAdmin"), systemData.GetWebRoles("ccm_admin"));
		assertTrue(systemData.GetWebRoles("guest").isEmpty());
		assertEquals("dev01", systemData.getDatabaseUID(DEV));
		// A changed system setting is read back at once.
		TestServer.setSystemSetting("user_name_format", "LASTFIRST");
		assertEquals("LASTFIRST", systemData.getUserNameFormat());
		assertEquals("7.2.1", systemData.getCMRelease());

		File ptCfg = new File(PTUtility.getWsconfigDir(), "pt.cfg");
		// The sample pt.cfg is kept to be written back in finally.
		byte[] sample = Files.readAllBytes(ptCfg.toPath());
		try {
			// a list naming a missing report loads, but is inconsistent
			Files.write(ptCfg.toPath(), (new String(sample, StandardCharsets.UTF_8) + "\n[LIST broken]\ntype=REPORT\nvalues=No Such Report\n").getBytes(StandardCharsets.UTF_8));
			systemData.loadConfigurationFiles();
			// Loading accepts the dangling list name, but CheckData reports it.
			assertFalse(systemData.CheckData());
			// a malformed file is not loaded: the configuration before it stays
			Files.write(ptCfg.toPath(), "[SYSTEM]\nnot a setting\n".getBytes(StandardCharsets.UTF_8));
			try {
				systemData.loadConfigurationFiles();
				fail();
			} catch (Exception expected) {
			}
			// The failed load left the previous configuration in place, including the setting
			// changed earlier.
			assertEquals("LASTFIRST", systemData.getUserNameFormat());
		} finally {
			Files.write(ptCfg.toPath(), sample);
			TestServer.setSystemSetting("user_name_format", "FIRSTLAST");
		}
	}
}
