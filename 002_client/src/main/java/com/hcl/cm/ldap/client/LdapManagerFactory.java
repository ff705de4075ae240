/*
 * Builds the JNDI-based LdapManager from the connection, search and timeout settings, through a
 * single static method.
 */
package com.hcl.cm.ldap.client;

/**
 * Creates the LdapManager for a directory connection.
 */
public class LdapManagerFactory {
	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private LdapManagerFactory() {
	}

	/**
	 * Each call creates a new manager, passing every argument to the JndiLdapManager constructor.
	 */
	public static LdapManager getInstance(String ldapUrl, String searchUser, char[] searchPassword, String loginAttr,
			String searchBase, String filter, boolean searchSubtree, int connectTimeout, int readTimeout) {
		return new JndiLdapManager(ldapUrl, searchUser, searchPassword, loginAttr, searchBase, filter, searchSubtree,
				connectTimeout, readTimeout);
	}
}
