/*
 * Stand-in for the check that no database serves two clusters of the larger server, which this code only calls at start-up.
 */
package com.torlavex.cs.internal.services;

public class ServiceUtils {
	public static void checkDBCollision() {
	}
}
