/*
 * Stand-in for the CM system's server properties: the properties file etc/server.properties of
 * the CM home, which must be readable.
 */
package com.torlavex.cm.servicesenv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.torlavex.cm.errorapi.CcmFileException;

public class ServerProperties {
	private static ServerProperties instance;

	private final File ccmHome;

	private ServerProperties(File ccmHome) throws CcmFileException {
		this.ccmHome = ccmHome;
		File file = new File(ccmHome, "etc" + File.separator + "server.properties");
		try (InputStream in = new FileInputStream(file)) {
			new Properties().load(in);
		} catch (IOException e) {
			throw new CcmFileException("Cannot read " + file + ": " + e.getMessage());
		}
	}

	public static synchronized ServerProperties getInstance(File ccmHome) throws CcmFileException {
		if (instance == null || !instance.ccmHome.equals(ccmHome)) {
			instance = new ServerProperties(ccmHome);
		}
		return instance;
	}
}
