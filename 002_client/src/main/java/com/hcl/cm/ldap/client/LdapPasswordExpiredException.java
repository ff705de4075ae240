/*
 * Authentication failure for an expired password, which directory code 532 maps to.
 */
package com.hcl.cm.ldap.client;

public class LdapPasswordExpiredException extends LdapAuthenticationException {
	public LdapPasswordExpiredException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
