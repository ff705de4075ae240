package com.torlavex.cs.ldap;

import java.util.concurrent.Callable;

/**
 * Counts the groups of the RDS.
 */
public class LdapGroupCount implements Callable<Integer> {
	@Override
	public Integer call() throws Exception {
		return LdapGroupUtils.getRdsGroups().size();
	}
}
