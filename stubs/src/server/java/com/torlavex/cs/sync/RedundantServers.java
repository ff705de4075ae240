/*
 * Stand-in for the register of redundant central servers of the larger server, which this code only creates, registers with and unregisters from.
 */
package com.torlavex.cs.sync;

import org.apache.log4j.Logger;
import com.torlavex.cm.jrfc.router.CcmRouter;

public class RedundantServers {
	private static final Logger log = Logger.getLogger(RedundantServers.class);

	public static final String ROUTER_PROCESS_NAME_CENTRAL = "change_central";

	private final String baseUrl;

	private RedundantServers(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public static RedundantServers forCentralServer(CcmRouter router, String baseUrl, String realBaseUrl, String centralCrDatabase) {
		return new RedundantServers(baseUrl);
	}

	public void registerSelf() {
		log.info("Registered " + baseUrl + " as a central server.");
	}

	public void unregisterSelf() {
		log.info("Unregistered " + baseUrl + " as a central server.");
	}
}
