/*
 * A checked exception with a message; CcmApi throws it for a token without a session.
 */
package com.torlavex.cs.cmapi;

public class CcmApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public CcmApiException(String message) {
		super(message);
	}
}
