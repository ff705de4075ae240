/*
 * Stand-in for the CM system's client exception.
 */
package com.torlavex.cm.errorapi;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CcmException extends Exception {
	private static final long serialVersionUID = 1L;

	public CcmException(String message) {
		super(message);
	}

	public CcmException(String message, Throwable cause) {
		super(message, cause);
	}

	public String getErrorStackAsString() {
		StringWriter writer = new StringWriter();
		printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
