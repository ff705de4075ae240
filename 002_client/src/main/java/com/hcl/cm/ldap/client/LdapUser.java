package com.hcl.cm.ldap.client;

/**
 * A directory user as the searches of {@link JndiLdapManager} return it.
 */
public class LdapUser {
	private final String userId;
	private final String cn;
	private final String sn;
	private final String givenName;

	public LdapUser(String userId, String cn, String sn, String givenName) {
		this.userId = userId;
		this.cn = cn;
		this.sn = sn;
		this.givenName = givenName;
	}

	public String getUserId() {
		return userId;
	}

	public String getCn() {
		return cn;
	}

	public String getSn() {
		return sn;
	}

	public String getGivenName() {
		return givenName;
	}

	/**
	 * The common name, or the user id when the entry has none.
	 */
	public String getDisplayname() {
		return (cn != null) ? cn : userId;
	}
}
