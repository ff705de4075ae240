/*
 * A checked exception carrying a message, optionally with the cause that led to it.
 */
package com.torlavex.cs;

public class ChangeException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChangeException(String message) {
		super(message);
	}

	public ChangeException(String message, Throwable cause) {
		super(message, cause);
	}
}
