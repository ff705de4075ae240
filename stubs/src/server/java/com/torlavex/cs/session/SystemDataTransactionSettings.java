/*
 * Stand-in for the transaction settings of the larger server, which this code only creates and hands on.
 */
package com.torlavex.cs.session;

import com.torlavex.cs.config.SystemData;

public class SystemDataTransactionSettings {
	public SystemDataTransactionSettings(SystemData systemData) {
	}
}
