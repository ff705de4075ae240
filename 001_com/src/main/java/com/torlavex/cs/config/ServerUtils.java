package com.torlavex.cs.config;

import com.torlavex.cs.internal.services.types.ClusterInfo;
import com.torlavex.cs.util.PTUtility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Server-type helpers of start-up. addCentralServerNameBulletin and
 * initializeTdsApplicationRegistry stand in for the larger server's bulletins and application
 * registry: they only log.
 */
public class ServerUtils {
	private static final Logger log = Logger.getLogger(ServerUtils.class);

	private ServerUtils() {
	}

	/**
	 * The cluster information that registration with a central server wrote to
	 * cluster_info.properties in the wsconfig directory; an IOException when there is none.
	 */
	public static ClusterInfo readClusterInfo() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(PTUtility.getWsconfigDir() + "cluster_info.properties")) {
			properties.load(in);
		}
		return new ClusterInfo(properties.getProperty("cluster_guid"), properties.getProperty("central_server_name"));
	}

	public static void addCentralServerNameBulletin(String centralServerName) {
		log.info("Central server name: " + centralServerName);
	}

	public static void initializeTdsApplicationRegistry() {
		log.debug("Application registry initialized.");
	}
}
