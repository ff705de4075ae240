/*
 * Stand-in for the error utilities of the larger server, which this code only calls to drop a stale host error.
 */
package com.torlavex.cs.errors;

public class ErrorUtils {
	public static void removeComponentError(HostError error) {
		Errors.getInstance().remove(error);
	}
}
