package com.torlavex.cs.ldap;

import com.torlavex.cs.homepage.HomePage;
import com.torlavex.cs.homepage.HomePageAssignment;
import com.torlavex.cs.homepage.HomePageAssignments;
import com.torlavex.cs.homepage.HomePages;
import com.torlavex.cs.homepage.HomePagesFactory;
import com.torlavex.cs.user.UserInfo;
import com.torlavex.cs.util.ServiceLocator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

/**
 * A user's (or, for _SYSTEM_PREFERENCES, the admin's) home pages in the RDS: their XML and its
 * time stamp in the user's Change data.
 */
public class LdapHomePageMgr {
	private static final Logger log = Logger.getLogger(LdapHomePageMgr.class);

	/**
	 * Null when no home pages are stored.
	 */
	public static HomePages getLdapHomePages(String user) throws NamingException, XMLStreamException {
		Map<String, String> values = TDSService.getChangeDataAttributes(user, UserExtAttributesCache.SC_HOMEPAGE,
				UserExtAttributesCache.SC_HOMEPAGE_TIMESTAMP);
		String xml = values.get(UserExtAttributesCache.SC_HOMEPAGE);
		return xml == null ? null : new HomePagesFactory(xml, parseTimeStamp(values
				.get(UserExtAttributesCache.SC_HOMEPAGE_TIMESTAMP))).getHomePages();
	}

	public static long getLdapHomePageTimeStamp(String user) throws NamingException {
		return getTimeStamp(user, UserExtAttributesCache.SC_HOMEPAGE_TIMESTAMP);
	}

	public static boolean setLdapHomePages(String user, String xml) {
		return store(user, UserExtAttributesCache.SC_HOMEPAGE, UserExtAttributesCache.SC_HOMEPAGE_TIMESTAMP, xml);
	}

	/**
	 * Adds to the user's pages the admin's pages assigned to the user (see assignedNames) that the
	 * user has no page of that name for, marked admin-defined. Null when there is nothing at all.
	 */
	public static HomePages mergeUserWithAdminDefined(HomePages homePages, UserInfo ui) {
		HomePages adminPages = LdapCacheService.getHomePages(ui, true, true);
		HomePageAssignments assignments = LdapCacheService.getHomePageAssignments(true, false);
		if (adminPages == null || assignments == null) {
			return homePages;
		}
		Map<String, List<String>> users = new HashMap<String, List<String>>();
		for (HomePageAssignment a : assignments.getUserAssignments()) {
			users.put(a.getName(), a.getHomePages());
		}
		Map<String, List<String>> groups = new HashMap<String, List<String>>();
		for (HomePageAssignment a : assignments.getGroupAssignments()) {
			groups.put(a.getName(), a.getHomePages());
		}
		Set<String> assigned = assignedNames(ui.getUser(), users, groups);
		HomePages merged = homePages == null ? new HomePages() : homePages;
		Set<String> names = new HashSet<String>();
		for (HomePage page : merged.getHomePages()) {
			names.add(page.getName());
		}
		for (HomePage page : adminPages.getHomePages()) {
			if (assigned.contains(page.getName()) && names.add(page.getName())) {
				merged.getHomePages().add(new HomePage(page.getName(), page.getDatabaseName(), page.getContent(), true));
			}
		}
		return homePages == null && merged.getHomePages().isEmpty() ? null : merged;
	}

	/**
	 * The names assigned to the user itself and to the user's groups; a user with neither gets
	 * those assigned to {Everyone Else}.
	 */
	static Set<String> assignedNames(String user, Map<String, List<String>> users, Map<String, List<String>> groups) {
		Set<String> names = new HashSet<String>();
		boolean assigned = users.containsKey(user);
		if (assigned) {
			names.addAll(users.get(user));
		}
		if (!groups.isEmpty()) {
			for (String group : ServiceLocator.ldapUserGroupCache().getAUsersGroups(user, true)) {
				if (groups.containsKey(group)) {
					names.addAll(groups.get(group));
					assigned = true;
				}
			}
		}
		if (!assigned && users.containsKey(UserExtAttributesCache.EVERYONE_ELSE)) {
			names.addAll(users.get(UserExtAttributesCache.EVERYONE_ELSE));
		}
		return names;
	}

	/**
	 * The stored time stamp, 0 when there is none.
	 */
	static long getTimeStamp(String user, String timeStampAttr) throws NamingException {
		return parseTimeStamp(TDSService.getChangeDataAttributes(user, timeStampAttr).get(timeStampAttr));
	}

	static long parseTimeStamp(String timeStamp) {
		return timeStamp == null ? 0 : Long.parseLong(timeStamp);
	}

	/**
	 * Stores the XML in the user's Change data with the current time as its time stamp; false
	 * when the RDS refuses.
	 */
	static boolean store(String user, String attr, String timeStampAttr, String xml) {
		Map<String, String> values = new HashMap<String, String>();
		values.put(attr, xml);
		values.put(timeStampAttr, String.valueOf(System.currentTimeMillis()));
		try {
			TDSService.setChangeDataAttributes(user, values);
			return true;
		} catch (NamingException e) {
			log.error("Failed to store " + attr + " of " + user + " in the RDS: " + e.getMessage());
			return false;
		}
	}
}
