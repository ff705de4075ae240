/*
 * Helpers used by the LDAP manager: turning a failed bind into a specific exception type, and
 * reading an attribute value as a string or null.
 */
package com.hcl.cm.ldap.client;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

public class LdapUtil {
	/**
	 * Returns the exception rather than throwing it. Each ", data NNN," code in the message is
	 * tested in order, and the first match picks the type. For example, a message containing ",
	 * data 775," yields LdapAccountLockedException.
	 */
	static LdapAuthenticationException getLdapAuthenticationException(AuthenticationException ex)
			throws LdapAuthenticationException {

		// These are all AD error codes
		String message = ex.getMessage();
		if (message.contains(", data 525,")) {
			// User not found
			return new LdapInvalidCredentialsException("Invalid username or password.", ex);
		} else if (message.contains(", data 52e,")) {
			// invalid credentials
			return new LdapInvalidCredentialsException("Invalid username or password.", ex);
		} else if (message.contains(", data 530,")) {
			// Not permitted to logon at this time
			return new LdapAuthenticationException("Not permitted to logon at this time.", ex);
		} else if (message.contains(", data 532,")) {
			// password expired
			return new LdapPasswordExpiredException("Password expired.", ex);
		} else if (message.contains(", data 533,")) {
			// account disabled
			return new LdapAuthenticationException("Account disabled.", ex);
		} else if (message.contains(", data 701,")) {
			// account expired
			return new LdapAuthenticationException("Account expired.", ex);
		} else if (message.contains(", data 773,")) {
			// User must reset password
			return new LdapPasswordResetException("User must reset password.", ex);
		} else if (message.contains(", data 775,")) {
			// User account locked
			return new LdapAccountLockedException("User account locked.", ex);
		} else {
			// A message with none of the listed codes falls back to the generic authentication
			// exception.
			return new LdapAuthenticationException("Unable to authenticate.", ex);
		}

	}

	/**
	 * Attribute.get() yields a single value, so a multi-valued attribute gives only its first. A
	 * missing attribute, a null value or a read error all return null, so callers need no
	 * exception handling.
	 */
	public static String getStringAttributeValue(Attribute attribute) {
		try {
			if (attribute == null) {
				return null;
			}
			Object value = attribute.get();
			if (value == null) {
				return null;
			} else {
				return value.toString();
			}
		} catch (NamingException ex) {
			// The read error is printed rather than rethrown, so a failure looks the same to
			// callers as an absent value.
			ex.printStackTrace();
			return null;
		}
	}
}
