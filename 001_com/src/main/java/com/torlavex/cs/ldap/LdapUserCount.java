package com.torlavex.cs.ldap;

import java.util.concurrent.Callable;

public class LdapUserCount implements Callable<Integer> {
	@Override
	public Integer call() throws Exception {
		throw new UnsupportedOperationException("J12");
	}
}
