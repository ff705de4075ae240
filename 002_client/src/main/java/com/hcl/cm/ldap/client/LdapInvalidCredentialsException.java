/*
 * Signals a login rejected because of wrong credentials, keeping the underlying cause.
 */
package com.hcl.cm.ldap.client;

public class LdapInvalidCredentialsException extends LdapAuthenticationException {
	public LdapInvalidCredentialsException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
