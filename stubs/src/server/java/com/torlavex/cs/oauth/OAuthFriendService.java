/*
 * Stand-in for the OAuth friend service of the larger server, which this code only loads, registers and reloads.
 */
package com.torlavex.cs.oauth;

public class OAuthFriendService {
	public static OAuthFriendService load() {
		return new OAuthFriendService();
	}

	public void reload() {
	}
}
