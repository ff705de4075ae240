package com.torlavex.cs.dynamicroles;

public class ProjectService {
	public ProjectService(LdapDynamicPrivilegesMgr ldapDynamicPrivilegesMgr) {
	}
}
