/*
 * Reads and writes the home page assignments XML and its time stamp on the _SYSTEM_PREFERENCES
 * entry, in the same way as the browsable query assignment manager but with the home page
 * attributes.
 */
package com.torlavex.cs.ldap;

import com.torlavex.cs.homepage.HomePageAssignments;

import java.util.Map;

import javax.naming.NamingException;
import javax.xml.stream.XMLStreamException;

/**
 * The admin's home page assignments in the RDS, in the Change data of _SYSTEM_PREFERENCES.
 */
public class LdapHomePageAssignmentMgr {
	private static final String USER = "_SYSTEM_PREFERENCES";

	/**
	 * Null when no assignments are stored.
	 */
	public static HomePageAssignments getLdapHomePageAssignments() throws NamingException, XMLStreamException {
		Map<String, String> values = TDSService.getChangeDataAttributes(USER,
				UserExtAttributesCache.SC_HOMEPAGE_ASSIGNMENTS, UserExtAttributesCache.SC_HOMEPAGE_ASSIGNMENTS_TIMESTAMP);
		String xml = values.get(UserExtAttributesCache.SC_HOMEPAGE_ASSIGNMENTS);
		return xml == null ? null : new HomePageAssignments(xml, LdapHomePageMgr.parseTimeStamp(values
				.get(UserExtAttributesCache.SC_HOMEPAGE_ASSIGNMENTS_TIMESTAMP)));
	}

	/**
	 * Reads only the time stamp attribute, not the XML, and gives 0 when none is stored.
	 */
	public static long getLdapHomePageAssignmentsTimeStamp() throws NamingException {
		return LdapHomePageMgr.getTimeStamp(USER, UserExtAttributesCache.SC_HOMEPAGE_ASSIGNMENTS_TIMESTAMP);
	}

	/**
	 * The XML and a fresh System.currentTimeMillis time stamp go in one write; a NamingException
	 * is logged and returned as false.
	 */
	public static boolean setLdapHomePageAssignments(String xml) {
		return LdapHomePageMgr.store(USER, UserExtAttributesCache.SC_HOMEPAGE_ASSIGNMENTS,
				UserExtAttributesCache.SC_HOMEPAGE_ASSIGNMENTS_TIMESTAMP, xml);
	}
}
