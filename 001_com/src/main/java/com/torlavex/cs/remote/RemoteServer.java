package com.torlavex.cs.remote;

/**
 * A remote server of the cluster, ordered by name.
 */
public class RemoteServer implements Comparable<RemoteServer> {
	private final String name;

	public RemoteServer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(RemoteServer other) {
		return name.compareToIgnoreCase(other.name);
	}
}
