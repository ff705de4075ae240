/*
 * Signals a failure to reach or talk to the directory, keeping its cause.
 */
package com.hcl.cm.ldap.client;

public class LdapCommunicationException extends LdapException {
	public LdapCommunicationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
