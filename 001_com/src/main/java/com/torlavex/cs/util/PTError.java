package com.torlavex.cs.util;

/**
 * Collects the error messages of an operation; a general error marks it as failed.
 */
public class PTError {
	private final StringBuilder message = new StringBuilder();
	private boolean fatal;

	public void appendMessage(String text) {
		if (message.length() > 0) {
			message.append(PTUtility.Line_Separator);
		}
		message.append(text);
	}

	public void setGeneralError() {
		fatal = true;
	}

	public boolean isFatalError() {
		return fatal;
	}

	public String getMessage() {
		return message.toString();
	}
}
