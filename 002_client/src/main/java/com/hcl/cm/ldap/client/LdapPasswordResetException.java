/*
 * Authentication failure for a password that must be reset, which code 773 maps to.
 */
package com.hcl.cm.ldap.client;

public class LdapPasswordResetException extends LdapAuthenticationException {
	public LdapPasswordResetException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
