package com.torlavex.cs.ldap;

import java.util.concurrent.Callable;

/**
 * Counts the users of the RDS: the entries with a CM user name (tdsSYNERGYUserName).
 */
public class LdapUserCount implements Callable<Integer> {
	@Override
	public Integer call() throws Exception {
		return TDSService.getLdapUsers("tdsSYNERGYUserName=*").size();
	}
}
