/*
 * Checked exception with a message and optional cause, declared by the LDAP manager operations.
 */
package com.hcl.cm.ldap.client;

@FileSpecAnnotation(value = "%full_filespec: LdapException.java,4:java:J#1 %")
public class LdapException extends Exception {
	public LdapException(String message) {
		super(message);
	}

	public LdapException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
