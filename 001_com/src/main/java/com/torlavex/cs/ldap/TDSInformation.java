package com.torlavex.cs.ldap;

public class TDSInformation {
	private static final TDSInformation instance = new TDSInformation();

	public static TDSInformation getInstance() {
		return instance;
	}

	public boolean isTdsConfigured() {
		throw new UnsupportedOperationException("J5");
	}

	public boolean isTDSParamsAvailable() {
		throw new UnsupportedOperationException("J5");
	}

	public TDSConnectionParameters getTdsConnectionParameters() {
		throw new UnsupportedOperationException("J5");
	}

	public void setTdsInformation(TDSConnectionParameters parameters) throws TDSConnectionException {
		throw new UnsupportedOperationException("J5");
	}

	public void reInitialize() {
		throw new UnsupportedOperationException("J5");
	}
}
