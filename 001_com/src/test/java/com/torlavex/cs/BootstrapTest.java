/*
 * Attaches a collecting appender to the root logger and starts the test server. From the captured
 * messages and the ServiceLocator's services it checks that a standalone LDAP-mode server came up
 * and that the post-start-up tasks ran. It then shuts the server down and checks that the
 * shared-preference updater and the post-start-up timer thread end. The appender must be added
 * before TestServer.start, or the start-up messages would be missed.
 */
package com.torlavex.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.hcl.ds.ldap.LdapServiceProvider;
import com.torlavex.cs.util.LicenseManagerImpl;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

/**
 * Start-up and shut-down of a standalone server, as the container's listener runs them.
 */
public class BootstrapTest {
	/** Collects what the server logs. */
	static class Log extends AppenderSkeleton {
		/**
		 * Copy-on-write, because server threads log while the test thread reads the list.
		 */
		final List<String> messages = new CopyOnWriteArrayList<String>();

		@Override
		protected void append(LoggingEvent event) {
			messages.add(event.getRenderedMessage());
		}

		@Override
		public void close() {
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}

		/**
		 * Matches by suffix, for messages whose beginning varies.
		 */
		boolean has(String ending) {
			for (String message : messages) {
				if (message.endsWith(ending)) {
					return true;
				}
			}
			return false;
		}

		boolean waitFor(String message) throws InterruptedException {
			// Polls every 100 ms, at most 100 times, so it gives up after about 10 s. The message
			// must match exactly.
			for (int i = 0; i < 100 && !messages.contains(message); i++) {
				Thread.sleep(100);
			}
			return messages.contains(message);
		}
	}

	@Test
	public void startsAndStopsAStandaloneServer() throws Exception {
		Log log = new Log();
		Logger.getRootLogger().addAppender(log);
		TestServer.start();

		assertTrue(log.messages.contains("Starting in standalone server mode."));
		assertTrue(log.has(" has started."));
		// A standalone server is neither central nor remote and has no sync service.
		assertFalse(ServiceLocator.getServerTypeService().isCentralServer() || ServiceLocator.getServerTypeService().isRemoteServer());
		assertNull(ServiceLocator.syncService());
		assertTrue(ServiceLocator.licenseManager() instanceof LicenseManagerImpl);
		assertTrue(ServiceLocator.databaseInfoProvider().isDatabaseOnline("/ccmdb/dev"));
		// the directory connection comes from ldap_config.xml, whose plain password got encrypted
		assertEquals(4, LdapServiceProvider.getUserCount());
		String ldapConfig = new String(Files.readAllBytes(new File(PTUtility.getWsconfigDir(), "ldap_config.xml").toPath()), StandardCharsets.UTF_8);
		assertFalse(ldapConfig.contains("<password-unencrypted>"));
		assertTrue(ldapConfig.contains("<password>") && !ldapConfig.contains("<password>admin<"));
		// post-start-up tasks
		assertTrue(log.waitFor("Periodic thread 2 started (every 60 s)."));
		assertNotNull(PTUtility.getSystemData().getSharedPreferenceUpdater());

		Bootstrap.shutdown();
		assertTrue(log.has(" has stopped."));
		assertTrue(PTUtility.getSystemData().getSharedPreferenceUpdater().isShutdown());
		// the post-start-up tasks' timer thread ends with the server
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Post Startup Tasks")) {
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}
	}
}
