/*
 * Stand-in for the DRA service of the larger server, which this code only registers and asks whether it is enabled.
 */
package com.torlavex.cs.dra;

import org.apache.log4j.Logger;

public class DraService {
	private static final Logger log = Logger.getLogger(DraService.class);

	private static final DraService instance = new DraService();

	public static DraService getInstance() {
		return instance;
	}

	/**
	 * This server has no DRA integration.
	 */
	public boolean isDraEnabled() {
		return false;
	}

	public void initializeCache() {
		log.info("DRA cache initialized.");
	}
}
