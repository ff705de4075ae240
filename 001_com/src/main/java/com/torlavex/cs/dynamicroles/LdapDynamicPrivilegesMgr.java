package com.torlavex.cs.dynamicroles;

import javax.naming.NamingException;

public class LdapDynamicPrivilegesMgr {
	public void initRdsConfigObject() throws NamingException {
		throw new UnsupportedOperationException("J5");
	}
}
