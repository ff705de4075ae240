/*
 * A checked exception that carries only a message text, with no cause.
 */
package com.torlavex.cs.ldap;

public class TdsAuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;

	public TdsAuthenticationException(String message) {
		super(message);
	}
}
