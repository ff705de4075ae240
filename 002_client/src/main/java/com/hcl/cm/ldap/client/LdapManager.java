/*
 * Contract for a directory client that connects, authenticates users with an optional group check,
 * and lists users, groups and memberships. Every method except initGroupConfiguration declares
 * LdapException.
 */
package com.hcl.cm.ldap.client;

import java.util.List;

@FileSpecAnnotation(value = "%full_filespec: LdapManager.java,6:java:J#1 %")
public interface LdapManager {
	/**
	 * In the JNDI implementation, a null argument keeps the default of cn, member or group
	 * respectively.
	 */
	public void initGroupConfiguration(String groupNameAttr, String groupMemberAttr, String groupObjectAttrVal);

	public void init() throws LdapException;

	public void authenticateUser(String username, char[] password) throws LdapException;

	/**
	 * A null groupDn skips the membership check, which is how authenticateUser calls it.
	 */
	public void authenticateGroupUser(String username, char[] password, String groupDn) throws LdapException;

	public List<LdapUser> getAllUsers() throws LdapException;

	public List<LdapUser> getAllUsers(String attrName, String attrValue) throws LdapException;

	public List<LdapGroup> getUserGroups(String username) throws LdapException;

	public List<LdapUser> getGroupMembers(String groupDn) throws LdapException;

	public LdapGroup getGroup(String groupDn) throws LdapException;

	public List<LdapGroup> getAllGroups() throws LdapException;
}
