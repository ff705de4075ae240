/*
 * Stand-in for the ESD session starter of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.session;

public class EsdSessionStarter {
	public EsdSessionStarter(SystemDataTransactionSettings settings) {
	}
}
