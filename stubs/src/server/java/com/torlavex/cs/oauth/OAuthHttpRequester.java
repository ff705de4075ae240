/*
 * Stand-in for the OAuth HTTP requester of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.oauth;

public class OAuthHttpRequester {
}
