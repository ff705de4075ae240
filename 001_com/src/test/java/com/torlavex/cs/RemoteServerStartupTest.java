package com.torlavex.cs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

public class RemoteServerStartupTest {
	@Test
	public void remoteServerStartsItsCentralConnections() throws Exception {
		System.setProperty("server.type", "remote");
		TestServer.start();

		assertTrue(ServiceLocator.getServerTypeService().isRemoteServer());
		// shut down once the post-start-up tasks have run
		for (int i = 0; i < 100 && PTUtility.getSystemData().getSharedPreferenceUpdater() == null; i++) {
			Thread.sleep(100);
		}
		Bootstrap.shutdown();
	}
}
