package com.torlavex.cs.config;

import com.torlavex.cs.util.ServiceLocator;

import org.apache.log4j.Logger;

/**
 * The type of this server: standalone, central or remote. The system property server.type, or
 * else the app setting server.type, chooses it; standalone by default.
 */
public class ServerTypeService {
	private static final Logger log = Logger.getLogger(ServerTypeService.class);

	private final String type;

	private ServerTypeService(String type) {
		this.type = type;
	}

	public static ServerTypeService load() {
		String type = System.getProperty("server.type", ServiceLocator.appSettings().getString("server.type", "standalone"));
		type = type.trim().toLowerCase();
		if (!type.equals("central") && !type.equals("remote") && !type.equals("standalone")) {
			log.warn("Unknown server type '" + type + "'; starting as a standalone server.");
			type = "standalone";
		}
		return new ServerTypeService(type);
	}

	public boolean isCentralServer() {
		return type.equals("central");
	}

	public boolean isRemoteServer() {
		return type.equals("remote");
	}
}
