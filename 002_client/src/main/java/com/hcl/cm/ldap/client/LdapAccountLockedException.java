/*
 * Signals a login refused because the account is locked, keeping the underlying cause.
 */
package com.hcl.cm.ldap.client;

public class LdapAccountLockedException extends LdapAuthenticationException {
	public LdapAccountLockedException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
