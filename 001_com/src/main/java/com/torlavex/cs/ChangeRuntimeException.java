/*
 * An unchecked exception with a message, a cause or both; ConfigFile throws it when configuration
 * files cannot be read.
 */
package com.torlavex.cs;

public class ChangeRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ChangeRuntimeException(String message) {
		super(message);
	}

	public ChangeRuntimeException(Throwable cause) {
		super(cause);
	}

	public ChangeRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
