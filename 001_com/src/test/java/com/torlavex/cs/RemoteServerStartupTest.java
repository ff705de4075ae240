package com.torlavex.cs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torlavex.cs.util.ServiceLocator;

public class RemoteServerStartupTest {
	@Test
	public void remoteServerStartsItsCentralConnections() throws Exception {
		System.setProperty("server.type", "remote");
		TestServer.start();

		assertTrue(ServiceLocator.getServerTypeService().isRemoteServer());
		assertNotNull(ServiceLocator.centralServerFactory());
		assertNotNull(ServiceLocator.legacyBulletinDispatchers());
		assertNull(ServiceLocator.syncService());
		Bootstrap.shutdown();
	}
}
