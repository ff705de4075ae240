package com.torlavex.cs.remote;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The remote servers registered with this central server: the lines "name|url" of
 * remote_servers.cfg in the wsconfig directory.
 */
public class RemoteServers {
	private static final Logger log = Logger.getLogger(RemoteServers.class);

	private final File file;

	public RemoteServers(String wsconfigDir) {
		this.file = new File(wsconfigDir, "remote_servers.cfg");
	}

	/**
	 * A new list on each call, in the file's order.
	 */
	public List<RemoteServer> getRemoteServers() {
		List<RemoteServer> servers = new ArrayList<RemoteServer>();
		if (!file.exists()) {
			return servers;
		}
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				int bar = line.indexOf('|');
				servers.add(new RemoteServer((bar < 0 ? line : line.substring(0, bar)).trim()));
			}
		} catch (IOException e) {
			log.error("Cannot read " + file + ": " + e.getMessage());
		}
		return servers;
	}
}
