/*
 * Stand-in for the OAuth authorizer of the larger server, which this code only creates and hands on.
 */
package com.torlavex.cs.oauth;

public class ChangeAuthorizer {
}
