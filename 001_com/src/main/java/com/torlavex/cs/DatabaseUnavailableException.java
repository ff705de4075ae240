/*
 * A LoginException subtype carrying only a message, so any handler that catches LoginException
 * also catches it.
 */
package com.torlavex.cs;

import com.torlavex.cs.util.LoginException;

public class DatabaseUnavailableException extends LoginException {
	private static final long serialVersionUID = 1L;

	public DatabaseUnavailableException(String message) {
		super(message);
	}
}
