/*
 * Holds a group's name, DN and member DN strings built from search results, sharing the passed
 * members list.
 */
package com.hcl.cm.ldap.client;

import java.util.List;

@FileSpecAnnotation(value = "%full_filespec: LdapGroup.java,1:java:J#1 %")
public class LdapGroup {
	private final String dn;
	private final String name;
	private final List<String> members;

	/**
	 * Argument order is name then DN, the reverse of the field order.
	 */
	public LdapGroup(String name, String dn, List<String> members) {
		this.name = name;
		this.dn = dn;
		this.members = members;
	}

	public String getDn() {
		return dn;
	}

	public String getName() {
		return name;
	}

	public List<String> getMembers() {
		return members;
	}
}
