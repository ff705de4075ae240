/*
 * Stand-in for the CM system's exception for a file of the CM installation that cannot be read.
 */
package com.torlavex.cm.errorapi;

public class CcmFileException extends CcmException {
	private static final long serialVersionUID = 1L;

	public CcmFileException(String message) {
		super(message);
	}
}
