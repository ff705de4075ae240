/*
 * Starts the test server in RDS mode and checks that the TDS_DOWN query answers false while the
 * directory runs and true once it is shut down.
 */
package com.torlavex.cs.wslet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torlavex.cs.TestServer;

/**
 * The directory status of WsletUpdate in RDS mode.
 */
public class WsletUpdateRdsTest {
	@Test
	public void answersWhetherTheRdsIsDown() throws Exception {
		TestServer.startInRdsMode();
		assertEquals("var tds_down= false;" + WsletUpdateTest.NL, WsletUpdateTest.get("TDS_DOWN", ""));
		TestServer.directory.shutDown(true);
		assertEquals("var tds_down= true;" + WsletUpdateTest.NL, WsletUpdateTest.get("TDS_DOWN", ""));
	}
}
