/*
 * Stand-in for the object ACL parser of the larger server, which this code only reinitializes on a configuration reload.
 */
package com.torlavex.cs.acl;

public class ObjectAclParser {
	private static final ObjectAclParser instance = new ObjectAclParser();

	public static ObjectAclParser getInstance() {
		return instance;
	}

	public void reInitialize() {
	}
}
