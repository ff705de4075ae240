/*
 * Stand-in for the OAuth consumer service of the larger server, which this code only loads, registers and reloads.
 */
package com.torlavex.cs.oauth;

public class OAuthConsumerService {
	public static OAuthConsumerService load() {
		return new OAuthConsumerService();
	}

	public void reload() {
	}
}
