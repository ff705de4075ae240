/*
 * Stand-in for the CM system's router factory: reads the router address file etc/router.adr
 * of the CM home.
 */
package com.torlavex.cm.jrfc.router;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.torlavex.cm.errorapi.CcmException;

public class CcmRouterFactory {
	private CcmRouterFactory() {
	}

	public static CcmRouter getCcmRouter(File ccmHome) throws CcmException {
		File file = new File(ccmHome, "etc" + File.separator + "router.adr");
		try {
			return new CcmRouter(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
		} catch (IOException e) {
			throw new CcmException("Cannot read the router address file " + file, e);
		}
	}
}
