/*
 * Stand-in for the remote server's bulletin dispatcher of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.internal.services;

public class BulletinDispatcher {
	public BulletinDispatcher(String url) {
	}

	public static void addKnownListeners(BulletinDispatcher dispatcher) {
	}
}
