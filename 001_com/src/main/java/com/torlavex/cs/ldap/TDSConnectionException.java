/*
 * Checked RDS connection failure, carrying a resource message for the user.
 */
package com.torlavex.cs.ldap;

public class TDSConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public TDSConnectionException(String message) {
		super(message);
	}
}
