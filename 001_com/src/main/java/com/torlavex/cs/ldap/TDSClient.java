package com.torlavex.cs.ldap;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

public class TDSClient {
	private static final TDSClient instance = new TDSClient();

	public static TDSClient getInstance() {
		return instance;
	}

	/**
	 * Null while no RDS connection is configured.
	 */
	public DirContext getTdsCtx() {
		return null;
	}

	public void initializeTDS(TDSConnectionParameters parameters) throws TDSConnectionException {
		throw new UnsupportedOperationException("J5");
	}

	public DirContext getDerivedContext() throws NamingException {
		throw new UnsupportedOperationException("J8");
	}
}
