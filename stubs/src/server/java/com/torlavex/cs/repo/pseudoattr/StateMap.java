/*
 * Stand-in for the map of CR states of the larger server, which this code only creates and refreshes.
 */
package com.torlavex.cs.repo.pseudoattr;

public class StateMap {
	public void refresh() {
	}
}
