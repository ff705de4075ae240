/*
 * Stand-in for the task ACL parser of the larger server, which this code only reinitializes on a configuration reload.
 */
package com.torlavex.cs.acl;

public class TaskAclParser {
	private static final TaskAclParser instance = new TaskAclParser();

	public static TaskAclParser getInstance() {
		return instance;
	}

	public void reInitialize() {
	}
}
