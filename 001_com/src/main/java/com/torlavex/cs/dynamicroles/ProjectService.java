package com.torlavex.cs.dynamicroles;

/**
 * The server's project service, on the project store of the RDS.
 */
public class ProjectService {
	private final LdapDynamicPrivilegesMgr ldapDynamicPrivilegesMgr;

	public ProjectService(LdapDynamicPrivilegesMgr ldapDynamicPrivilegesMgr) {
		this.ldapDynamicPrivilegesMgr = ldapDynamicPrivilegesMgr;
	}
}
