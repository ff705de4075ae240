/*
 * Stand-in for the CR ACL parser of the larger server, which this code only reinitializes on a configuration reload.
 */
package com.torlavex.cs.acl;

public class CrAclParser {
	private static final CrAclParser instance = new CrAclParser();

	public static CrAclParser getInstance() {
		return instance;
	}

	public void reInitialize() {
	}
}
