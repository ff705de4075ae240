/*
 * Stand-in for a recorded host error of the larger server, which this code only reads.
 */
package com.torlavex.cs.errors;

public class HostError {
	private final String name;

	public HostError(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
