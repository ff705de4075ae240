package com.torlavex.cs.ldap;

import com.torlavex.cs.homepage.BrowsableQueries;
import com.torlavex.cs.homepage.BrowsableQueriesAssignment;
import com.torlavex.cs.homepage.BrowsableQueryAssignments;
import com.torlavex.cs.user.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.xml.stream.XMLStreamException;

/**
 * A user's (or, for _SYSTEM_PREFERENCES, the admin's) browsable queries in the RDS: their XML
 * and its time stamp in the user's Change data.
 */
public class LdapBrowsableQueriesMgr {
	/**
	 * Null when no queries are stored.
	 */
	public static BrowsableQueries getLdapBrowsableQueries(String user) throws NamingException, XMLStreamException {
		Map<String, String> values = TDSService.getChangeDataAttributes(user, UserExtAttributesCache.SC_BROWSE,
				UserExtAttributesCache.SC_BROWSE_TIMESTAMP);
		String xml = values.get(UserExtAttributesCache.SC_BROWSE);
		return xml == null ? null : new BrowsableQueries(xml, LdapHomePageMgr.parseTimeStamp(values
				.get(UserExtAttributesCache.SC_BROWSE_TIMESTAMP)));
	}

	public static long getLdapBrowseTimeStamp(String user) throws NamingException {
		return LdapHomePageMgr.getTimeStamp(user, UserExtAttributesCache.SC_BROWSE_TIMESTAMP);
	}

	public static boolean setLdapBrowsableQueries(String user, String xml) {
		return LdapHomePageMgr.store(user, UserExtAttributesCache.SC_BROWSE, UserExtAttributesCache.SC_BROWSE_TIMESTAMP,
				xml);
	}

	/**
	 * Adds to the user's queries the admin's queries assigned to the user (as for home pages) that
	 * the user has no query of that name for. Null when there is nothing at all.
	 */
	public static BrowsableQueries mergeUserWithAdminDefined(BrowsableQueries queries, UserInfo ui) {
		BrowsableQueries adminQueries = LdapCacheService.getBrowsableQueries(ui, true, false, true);
		BrowsableQueryAssignments assignments = LdapCacheService.getBrowsableQueryAssignments(true, false);
		if (adminQueries == null || assignments == null) {
			return queries;
		}
		Map<String, List<String>> users = new HashMap<String, List<String>>();
		for (BrowsableQueriesAssignment a : assignments.getUserAssignments()) {
			users.put(a.getName(), a.getQueries());
		}
		Map<String, List<String>> groups = new HashMap<String, List<String>>();
		for (BrowsableQueriesAssignment a : assignments.getGroupAssignments()) {
			groups.put(a.getName(), a.getQueries());
		}
		Set<String> assigned = LdapHomePageMgr.assignedNames(ui.getUser(), users, groups);
		BrowsableQueries merged = queries == null ? new BrowsableQueries() : queries;
		for (Map.Entry<String, String> query : adminQueries.getQueries().entrySet()) {
			if (assigned.contains(query.getKey()) && !merged.getQueries().containsKey(query.getKey())) {
				merged.getQueries().put(query.getKey(), query.getValue());
			}
		}
		return queries == null && merged.getQueries().isEmpty() ? null : merged;
	}
}
