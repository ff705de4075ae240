package com.torlavex.cs.wslet;

public abstract class Wslet {
	protected Object getLocalParam(String name) {
		throw new UnsupportedOperationException("J14");
	}

	protected Object getGlobalParam(String name) {
		throw new UnsupportedOperationException("J14");
	}

	protected abstract String doRun();
}
