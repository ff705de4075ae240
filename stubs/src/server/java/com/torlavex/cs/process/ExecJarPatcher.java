/*
 * Stand-in for the patcher of the server's jars of the larger server, which this code only runs at shut-down.
 */
package com.torlavex.cs.process;

public class ExecJarPatcher {
	public static void execIfNeeded() {
	}
}
