/*
 * Stand-in for the repository's attribute types of the larger server, which this code only creates and hands on.
 */
package com.torlavex.cs.repo;

import com.torlavex.cs.Connections;

public class Attypes {
	public Attypes(Connections connections) {
	}
}
