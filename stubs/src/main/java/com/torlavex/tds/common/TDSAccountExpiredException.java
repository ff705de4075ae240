/*
 * Stand-in for the RDS engine's exception of the same name.
 */
package com.torlavex.tds.common;

public class TDSAccountExpiredException extends Exception {
	private static final long serialVersionUID = 1L;

	public TDSAccountExpiredException(String message) {
		super(message);
	}
}
