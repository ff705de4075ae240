package com.torlavex.cs.config;

import com.torlavex.cs.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * A remote server's central servers: the comma-separated URLs of the sync setting
 * central_server.urls.
 */
public class RemoteServerConfiguration {
	private final List<String> centralServerUrls = new ArrayList<String>();

	private RemoteServerConfiguration() {
		for (String url : ServiceLocator.syncSettings().getString("central_server.urls", "").split(",")) {
			if (!url.trim().isEmpty()) {
				centralServerUrls.add(url.trim());
			}
		}
	}

	/**
	 * Read from the current sync settings on each call, so a reload of the settings applies.
	 */
	public static RemoteServerConfiguration getInstance() {
		return new RemoteServerConfiguration();
	}

	public List<String> getAllCentralServerUrls() {
		return centralServerUrls;
	}

	/**
	 * The first central server, or null when none is configured.
	 */
	public String getCentralServerUrl() {
		return centralServerUrls.isEmpty() ? null : centralServerUrls.get(0);
	}
}
