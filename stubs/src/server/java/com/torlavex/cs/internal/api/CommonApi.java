/*
 * Stand-in for the common API of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.internal.api;

import com.torlavex.cs.config.SystemData;

public class CommonApi {
	public CommonApi(SystemData systemData) {
	}
}
