/*
 * Stand-in for a recorded database error of the larger server, which this code only reads.
 */
package com.torlavex.cs.errors;

public class DatabaseError {
	private final String path;

	public DatabaseError(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
