/*
 * Stand-in for the search engine of the larger server, which this code only shuts down.
 */
package com.torlavex.cs.search;

public class Searcher {
	public static void shutdown() {
	}
}
