/*
 * Stand-in for the loader of trend data of the larger server, which this code only calls at start-up.
 */
package com.torlavex.cs.trends.util;

public class TrendDataLoader {
	public static void loadSerializedInformation() {
	}
}
