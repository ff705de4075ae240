/*
 * Base type for authentication failures, carrying a message and the underlying cause.
 */
package com.hcl.cm.ldap.client;

public class LdapAuthenticationException extends LdapException {
	public LdapAuthenticationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
