/*
 * Stand-in for the folder security manager of the larger server, which this code only creates and reinitializes on a configuration reload.
 */
package com.torlavex.cs.acl;

public class FolderSecurityMgr {
	public void reInitialize() {
	}
}
