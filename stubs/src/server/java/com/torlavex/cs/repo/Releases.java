/*
 * Stand-in for the repository's releases of the larger server, which this code only creates and refreshes.
 */
package com.torlavex.cs.repo;

import com.torlavex.cs.Connections;

public class Releases {
	public Releases(Connections connections) {
	}

	public void refresh() {
	}
}
