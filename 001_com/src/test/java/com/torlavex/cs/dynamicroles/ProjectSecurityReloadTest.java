package com.torlavex.cs.dynamicroles;

import static com.torlavex.cs.dynamicroles.PrivilegeProviderTest.set;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.util.ServiceLocator;

/**
 * Project security switched on in the pt.cfg of a running server (RDS mode): the
 * periodic configuration reload starts the privilege provider's project part.
 */
public class ProjectSecurityReloadTest {
	@Test
	public void projectSecuritySwitchedOnByAReload() throws Exception {
		TestServer.startInRdsMode("config_files_delay", "1");
		// switched on once the post-start-up tasks have run
		TestServer.awaitPostStartupTasks();
		TestServer.setSystemSetting("project_security", "true");
		PrivilegeProvider provider = ServiceLocator.privilegeProvider();
		for (int i = 0; i < 100 && provider.getDynamicPrivilegeProvider() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(set("Developer", "User"), set(provider.getAllPossiblePrivilegesForAUser("jdoe", "/ccmdb/dev")));
		assertEquals(set("Developer", "User", "Auditor"), set(provider.getAUsersGlobalPrivileges("jdoe", "/ccmdb/dev")));
	}
}
