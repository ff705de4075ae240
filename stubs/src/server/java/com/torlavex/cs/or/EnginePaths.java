/*
 * Stand-in for the engine paths of the larger server, which this code only creates and refreshes.
 */
package com.torlavex.cs.or;

public class EnginePaths {
	public void refresh() {
	}
}
