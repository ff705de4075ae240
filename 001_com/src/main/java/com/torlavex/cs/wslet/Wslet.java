package com.torlavex.cs.wslet;

import java.util.Collections;
import java.util.Map;

/**
 * A server-side fragment generator: doRun answers from the request's own (local) parameters and
 * the caller's session (global) parameters, or returns null on failure.
 */
public abstract class Wslet {
	private Map<String, ?> localParams = Collections.emptyMap();
	private Map<String, ?> globalParams = Collections.emptyMap();

	/**
	 * Runs the wslet once with these parameters and returns its answer (null on failure).
	 */
	public String run(Map<String, ?> localParams, Map<String, ?> globalParams) {
		this.localParams = localParams;
		this.globalParams = globalParams;
		return doRun();
	}

	protected Object getLocalParam(String name) {
		return localParams.get(name);
	}

	protected Object getGlobalParam(String name) {
		return globalParams.get(name);
	}

	protected abstract String doRun();
}
