package com.torlavex.cs.ldap;

import com.hcl.cm.ldap.client.LdapException;
import com.hcl.cm.ldap.client.LdapGroup;
import com.hcl.cm.ldap.client.LdapManager;
import com.hcl.cm.ldap.client.LdapManagerFactory;
import com.hcl.cm.ldap.client.LdapUser;
import com.hcl.ds.ldap.LDAPConnectionParameters;
import com.hcl.ds.ldap.LDAPInformation;
import com.torlavex.cs.user.DisplayName;
import com.torlavex.cs.util.PTUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * Groups of the directory of the configured mode: the LDAP directory of ldap_config.xml, or the
 * RDS.
 */
public class LdapGroupUtils {
	private static final Logger log = Logger.getLogger(LdapGroupUtils.class);

	private LdapGroupUtils() {
	}

	/**
	 * The names of the groups the user is a member of, directly or through groups nested in
	 * them; empty when the directory does not know the user or cannot be read.
	 */
	public static List<String> getUsersGroups(String user) {
		List<String> names = new ArrayList<String>();
		Set<String> memberDns = new HashSet<String>();
		try {
			List<LdapGroup> groups;
			if (PTUtility.getSystemData().isLdapEnabled()) {
				LdapManager manager = getLdapManager();
				for (LdapGroup group : manager.getUserGroups(user)) {
					names.add(group.getName());
					memberDns.add(group.getDn().toLowerCase());
				}
				groups = manager.getAllGroups();
			} else {
				List<SearchResult> users = searchRds("(tdsSYNERGYUserName={0})", new Object[] { user }, new String[0]);
				if (users.isEmpty()) {
					return names;
				}
				memberDns.add(users.get(0).getNameInNamespace().toLowerCase());
				groups = getRdsGroups();
			}
			// Adds the groups holding a user or group already found until no more are found.
			boolean found = true;
			while (found) {
				found = false;
				for (LdapGroup group : groups) {
					if (!names.contains(group.getName()) && holdsAny(group, memberDns)) {
						names.add(group.getName());
						memberDns.add(group.getDn().toLowerCase());
						found = true;
					}
				}
			}
		} catch (LdapException e) {
			log.warn("Unable to get the groups of the user " + user + ": " + e.getMessage());
		} catch (NamingException e) {
			log.warn("Unable to get the groups of the user " + user + " from RDS: " + e.getMessage());
		}
		return names;
	}

	/**
	 * The direct members of the group: users by their user name and nested groups by their group
	 * name. Both modes read the members from the directory on each call; useCache is not used.
	 */
	public static Set<DisplayName> getGroupMembers(String entity, boolean useCache) throws NamingException {
		if (!PTUtility.getSystemData().isLdapEnabled()) {
			return TDSService.getGroupMembers(entity, useCache);
		}
		Set<DisplayName> members = new LinkedHashSet<DisplayName>();
		try {
			LdapManager manager = getLdapManager();
			List<LdapGroup> groups = manager.getAllGroups();
			LdapGroup group = null;
			for (LdapGroup candidate : groups) {
				if (candidate.getName().equalsIgnoreCase(entity)) {
					group = candidate;
				}
			}
			if (group == null) {
				throw new NameNotFoundException("No such group: " + entity);
			}
			for (LdapUser user : manager.getGroupMembers(group.getDn())) {
				members.add(new DisplayName(user.getDisplayname(), user.getUserId()));
			}
			for (LdapGroup nested : groups) {
				if (holdsAny(group, Collections.singleton(nested.getDn().toLowerCase()))) {
					members.add(new DisplayName(nested.getName(), nested.getName()));
				}
			}
		} catch (LdapException e) {
			NamingException ne = new NamingException(e.getMessage());
			ne.setRootCause(e);
			throw ne;
		}
		return members;
	}

	/**
	 * Every group of the RDS (the entries of the configuration's group filter) with its members'
	 * DNs.
	 */
	static List<LdapGroup> getRdsGroups() throws NamingException {
		List<LdapGroup> groups = new ArrayList<LdapGroup>();
		String filter = PTUtility.getSystemData().getLdapGroupsFilter();
		filter = filter == null || filter.length() == 0 ? "(objectClass=group)" : filter;
		for (SearchResult result : searchRds(filter, new Object[0], new String[] { "cn", "member" })) {
			List<String> members = new ArrayList<String>();
			Attribute member = result.getAttributes().get("member");
			for (int i = 0; member != null && i < member.size(); i++) {
				members.add(String.valueOf(member.get(i)));
			}
			Attribute cn = result.getAttributes().get("cn");
			groups.add(new LdapGroup(cn == null ? null : String.valueOf(cn.get()), result.getNameInNamespace(), members));
		}
		return groups;
	}

	private static List<SearchResult> searchRds(String filter, Object[] arguments, String[] attributes) throws NamingException {
		List<SearchResult> results = new ArrayList<SearchResult>();
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(attributes);
		DirContext ctx = TDSClient.getInstance().getDerivedContext();
		try {
			NamingEnumeration<SearchResult> found = ctx.search("", filter, arguments, controls);
			while (found.hasMore()) {
				results.add(found.next());
			}
		} finally {
			ctx.close();
		}
		return results;
	}

	private static boolean holdsAny(LdapGroup group, Set<String> dns) {
		for (String member : group.getMembers()) {
			if (dns.contains(member.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A manager on the saved LDAP connection parameters; an empty filter counts as none.
	 */
	private static LdapManager getLdapManager() throws LdapException {
		LDAPConnectionParameters parameters = LDAPInformation.getInstance().getLdapConnectionParameters();
		if (parameters.getUserId() == null) {
			throw new LdapException("Directory Server connection parameters are not initialised.");
		}
		String filter = parameters.getFilter();
		LdapManager manager = LdapManagerFactory.getInstance(parameters.getUrl(), parameters.getUserId(),
				parameters.getPassword().toCharArray(), parameters.getLoginAttribute(), parameters.getSearchBase(),
				filter == null || filter.length() == 0 ? null : filter, parameters.isSearchSubtree(), 2000, 2000);
		manager.init();
		return manager;
	}
}
