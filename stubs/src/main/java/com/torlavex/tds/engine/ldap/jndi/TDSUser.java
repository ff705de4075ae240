/*
 * Stand-in for the RDS engine's user: a directory entry's name and attributes.
 */
package com.torlavex.tds.engine.ldap.jndi;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class TDSUser {
	private final String dn;
	private final Attributes attributes;

	public TDSUser(String dn, Attributes attributes) {
		this.dn = dn;
		this.attributes = attributes;
	}

	public String getDn() {
		return dn;
	}

	/**
	 * The first value of the attribute, or null when the entry has none.
	 */
	public String getAttrIdVal(String attributeId) throws NamingException {
		Attribute attribute = attributes.get(attributeId);
		if (attribute == null || attribute.size() == 0) {
			return null;
		}
		return String.valueOf(attribute.get());
	}
}
