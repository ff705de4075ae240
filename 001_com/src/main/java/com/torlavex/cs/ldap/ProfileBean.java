/*
 * A serializable bean holding one directory user's profile for user lists.
 * TDSService.createUserProfile fills it, setting the display name to cn followed by the CM user
 * name in parentheses.
 */
package com.torlavex.cs.ldap;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A directory user's profile as the user lists show it.
 */
public class ProfileBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * createUserProfile stores the CM user name here, not the entry's uid attribute.
	 */
	private String uid;
	private String displayName;
	private String givenName;
	private String sn;
	private String mail;
	private String readSecurity;
	/**
	 * For each database, the role names the user holds there. The setter keeps the reference to
	 * the map it is given.
	 */
	private Map<String, List<String>> rolesByDatabase;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getReadSecurity() {
		return readSecurity;
	}

	public void setReadSecurity(String readSecurity) {
		this.readSecurity = readSecurity;
	}

	public Map<String, List<String>> getRolesByDatabase() {
		return rolesByDatabase;
	}

	public void setRolesByDatabase(Map<String, List<String>> rolesByDatabase) {
		this.rolesByDatabase = rolesByDatabase;
	}
}
