/*
 * Stand-in for the forgot-password link manager of the larger server, which this code only calls at start-up.
 */
package com.torlavex.cs.util;

public class ForgotPasswordUtils {
	public static void managePasswordLink() {
	}
}
