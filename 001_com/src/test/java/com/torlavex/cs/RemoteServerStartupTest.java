/*
 * Starts the server as a remote server, chosen by the server.type property set before start-up. It
 * checks the type and waits for the post-start-up tasks before shutting down.
 */
package com.torlavex.cs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torlavex.cs.util.ServiceLocator;

public class RemoteServerStartupTest {
	@Test
	public void remoteServerStartsItsCentralConnections() throws Exception {
		System.setProperty("server.type", "remote");
		TestServer.start();

		assertTrue(ServiceLocator.getServerTypeService().isRemoteServer());
		// shut down once the post-start-up tasks have run
		TestServer.awaitPostStartupTasks();
		Bootstrap.shutdown();
	}
}
