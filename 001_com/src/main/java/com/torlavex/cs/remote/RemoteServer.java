package com.torlavex.cs.remote;

/**
 * A remote server of the cluster, ordered by name.
 */
public class RemoteServer implements Comparable<RemoteServer> {
	private final String name;
	private final String url;

	public RemoteServer(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int compareTo(RemoteServer other) {
		return name.compareToIgnoreCase(other.name);
	}
}
