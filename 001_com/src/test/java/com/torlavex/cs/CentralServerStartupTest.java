package com.torlavex.cs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torlavex.cs.util.ServiceLocator;

public class CentralServerStartupTest {
	@Test
	public void centralServerStartsItsClusterServices() throws Exception {
		System.setProperty("server.type", "central");
		TestServer.start();

		assertTrue(ServiceLocator.getServerTypeService().isCentralServer());
		assertNotNull(ServiceLocator.syncService());
		assertNotNull(ServiceLocator.redundantServers());
		assertNotNull(ServiceLocator.pinger());
		assertNotNull(ServiceLocator.migrateService());
		assertNull(ServiceLocator.centralServerFactory());
		Bootstrap.shutdown();
	}
}
