/*
 * Reads and writes the browsable query assignments XML and its time stamp on the
 * _SYSTEM_PREFERENCES entry through TDSService. Time stamp parsing and storing are delegated to
 * LdapHomePageMgr.
 */
package com.torlavex.cs.ldap;

import com.torlavex.cs.homepage.BrowsableQueryAssignments;

import java.util.Map;

import javax.naming.NamingException;
import javax.xml.stream.XMLStreamException;

/**
 * The admin's browsable query assignments in the RDS, in the Change data of _SYSTEM_PREFERENCES.
 */
public class LdapBrowsableQueryAssignmentMgr {
	private static final String USER = "_SYSTEM_PREFERENCES";

	/**
	 * Null when no assignments are stored.
	 */
	public static BrowsableQueryAssignments getLdapBrowsableQueryAssignments() throws NamingException,
			XMLStreamException {
		// Both attributes are fetched in one call. An absent time stamp parses to 0, and one that
		// is not a decimal long makes Long.parseLong throw NumberFormatException.
		Map<String, String> values = TDSService.getChangeDataAttributes(USER,
				UserExtAttributesCache.SC_BROWSE_ASSIGNMENTS, UserExtAttributesCache.SC_BROWSE_ASSIGNMENTS_TIMESTAMP);
		String xml = values.get(UserExtAttributesCache.SC_BROWSE_ASSIGNMENTS);
		return xml == null ? null : new BrowsableQueryAssignments(xml, LdapHomePageMgr.parseTimeStamp(values
				.get(UserExtAttributesCache.SC_BROWSE_ASSIGNMENTS_TIMESTAMP)));
	}

	public static long getLdapBrowsableQueryAssignmentsTimeStamp() throws NamingException {
		return LdapHomePageMgr.getTimeStamp(USER, UserExtAttributesCache.SC_BROWSE_ASSIGNMENTS_TIMESTAMP);
	}

	/**
	 * Writes the XML together with the current time in milliseconds as its time stamp; false when
	 * the RDS rejects the write.
	 */
	public static boolean setLdapBrowsableQueryAssignments(String xml) {
		return LdapHomePageMgr.store(USER, UserExtAttributesCache.SC_BROWSE_ASSIGNMENTS,
				UserExtAttributesCache.SC_BROWSE_ASSIGNMENTS_TIMESTAMP, xml);
	}
}
