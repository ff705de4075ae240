package com.hcl.cm.ldap.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

@FileSpecAnnotation(value = "%full_filespec: JndiLdapManager.java,13:java:J#1 %")
public class JndiLdapManager implements LdapManager {
	private static final Logger LOGGER = Logger.getLogger(JndiLdapManager.class.getName());
	private final String ldapUrl;
	private final String search_user_CN;
	private final char[] search_password;
	private final String loginAttr;
	private final String searchBase;
	private final String filter;
	private final boolean searchSubtree;
	private final String timeout;
	/**
	 * Holds only the settings common to every context. Each bind copies it into a fresh Hashtable
	 * and adds its own principal and credentials, so nothing changes it after construction.
	 */
	private final Map<String, String> basicEnv;

	private static final String GROUP_MEMBER = "member";
	private static final String GROUP_OBJECT_VAL = "group";
	private static final String GROUP_NAME = "cn";

	private String groupNameAttr = GROUP_NAME;
	private String groupMemberAttr = GROUP_MEMBER;
	private String groupObjectAttrVal = GROUP_OBJECT_VAL;

	/**
	 * Null until the first init(). Every operation calls init() while it is null, and a
	 * CommunicationException causes one init() and one retry.
	 */
	private LdapContext ctx = null;

	public JndiLdapManager(String ldapUrl, String search_user_CN, char[] search_password, String loginAttr, String searchBase,
			String filter) {
		// Defaults: one-level search (the SearchControls default scope) and 2000 ms connect and
		// read timeouts.
		this(ldapUrl, search_user_CN, search_password, loginAttr, searchBase, filter, false, 2000L, 2000L);
	}

	/**
	 * Initialize the LDAP manager.
	 * 
	 * @param ldapUrl         LDAP Url
	 * @param search_user_CN  User CN for LDAP search
	 * @param search_password Password for LDAP search
	 * @param loginAttr       User CN attribute
	 * @param searchBase      Container to the searched for user and groups
	 * @param filter          Filter for users in the container
	 * @param searchSubtree   Search sub tree option
	 * @param connectTimeout  Connection timeout value
	 * @param readTimeout     Read timeout value
	 */
	public JndiLdapManager(final String ldapUrl, final String search_user_CN, final char[] search_password, final String loginAttr,
			final String searchBase, final String filter, final boolean searchSubtree, final long connectTimeout,
			final long readTimeout) {
		this.ldapUrl = ldapUrl;
		this.search_user_CN = search_user_CN;
		// The clone is taken before the caller's array is zeroed below, so the manager keeps its
		// own copy for later reconnects.
		this.search_password = search_password.clone();
		this.searchBase = searchBase;
		this.filter = filter;
		this.loginAttr = loginAttr;
		this.searchSubtree = searchSubtree;
		// Only the connect timeout is kept, as text for the error messages. The read timeout goes
		// straight into the environment.
		this.timeout = "" + connectTimeout;

		// Zeroes the caller's array, so callers must not reuse it after constructing the manager.
		Arrays.fill(search_password, (char) 0x00);

		Map<String, String> tempEnv = new HashMap<String, String>();
		tempEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		tempEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
		tempEnv.put(Context.PROVIDER_URL, ldapUrl);
		tempEnv.put("com.sun.jndi.ldap.connect.pool", "true");
		// Both values are milliseconds as strings, e.g. 2000L becomes "2000".
		tempEnv.put("com.sun.jndi.ldap.connect.timeout", timeout);
		tempEnv.put("com.sun.jndi.ldap.read.timeout", "" + readTimeout);

		this.basicEnv = tempEnv;
	}

	/**
	 * Initialize group configuration settings.
	 * 
	 * @param groupNameAttr      Group name attribute
	 * @param groupMemberAttr    Group member attribute
	 * @param groupObjectAttrVal Group object class value
	 */
	@Override
	public void initGroupConfiguration(String groupNameAttr, String groupMemberAttr, String groupObjectAttrVal) {
		// A null argument resets that setting to its default, not to its previous value.
		this.groupNameAttr = (groupNameAttr != null) ? groupNameAttr : GROUP_NAME;
		this.groupMemberAttr = (groupMemberAttr != null) ? groupMemberAttr : GROUP_MEMBER;
		this.groupObjectAttrVal = (groupObjectAttrVal != null) ? groupObjectAttrVal : GROUP_OBJECT_VAL;
		LOGGER.config("Configuring LDAP Group Settings");
		LOGGER.config("Group name attribute: " + this.groupNameAttr);
		LOGGER.config("Group member attribute: " + this.groupMemberAttr);
		LOGGER.config("Group objectclass: " + this.groupObjectAttrVal);
	}

	/**
	 * Connect to LDAP.
	 * 
	 * @throws LdapException
	 */
	@Override
	public void init() throws LdapException {
		// Works on a copy so the service-account credentials never enter basicEnv.
		Hashtable<String, String> env = new Hashtable<String, String>(basicEnv);

		env.put(Context.SECURITY_PRINCIPAL, search_user_CN);
		// JNDI takes the credentials as a String. The char[] field stays in place for later
		// reconnects.
		env.put(Context.SECURITY_CREDENTIALS, new String(search_password));

		// Only a lowercase "ldaps" prefix triggers this.
		if (ldapUrl.startsWith("ldaps")) {
			env.put(Context.SECURITY_PROTOCOL, "ssl");
		}

		try {
			// ctx is assigned only if the bind succeeds, so a failed reconnect leaves the previous
			// context in place. A replaced context is closed.
			LdapContext previous = ctx;
			ctx = new InitialLdapContext(env, null);
			if (previous != null) {
				previous.close();
			}
		} catch (CommunicationException ex) {
			String message = "Unable to connect to the LDAP Server: " + ldapUrl + " (Connection timeout = " + timeout + "ms)";
			LOGGER.log(Level.FINE, message, ex);
			throw new LdapCommunicationException(message, ex);
		} catch (NamingException ex) {
			LOGGER.log(Level.FINE, "LDAP initialization failed.", ex);
			throw new LdapException("LDAP initialization failed.", ex);
		}
	}

	/**
	 * Authenticate a user.
	 * 
	 * @param username User name
	 * @param password Password
	 * @throws LdapException
	 */
	@Override
	public void authenticateUser(final String username, final char[] password) throws LdapException {
		// A null group skips the membership check.
		authenticateGroupUser(username, password, null);
	}

	/**
	 * Authenticate a group user.
	 * 
	 * @param username Username to be authenticated
	 * @param password Login password
	 * @param groupDn  Group DN
	 * @throws LdapException
	 */
	@Override
	public void authenticateGroupUser(final String username, final char[] password, final String groupDn) throws LdapException {
		// Checked before any server call. An LDAP simple bind with a DN and an empty password is
		// an unauthenticated bind that can succeed. A null array throws NullPointerException here.
		if (password.length == 0) {
			throw new LdapInvalidCredentialsException("Password is empty.", new AuthenticationException("Password is empty."));
		}

		if (ctx == null) {
			init();
		}

		try {
			// On a lost connection this reconnects and retries once. A second
			// CommunicationException reaches the outer handler. LdapException from init() is not a
			// NamingException and passes through unchanged.
			try {
				authenticateLdapUser(username, password, groupDn);
				LOGGER.log(Level.FINE, "User authenticated: " + username);
			} catch (CommunicationException ex) {
				LOGGER.log(Level.FINE, "Unable to connect to the LDAP Server: " + ldapUrl + ". Try re-connecting...");
				init();
				authenticateLdapUser(username, password, groupDn);
				LOGGER.log(Level.FINE, "User authenticated: " + username);
			}
		} catch (AuthenticationException ex) {
			throw LdapUtil.getLdapAuthenticationException(ex);
		} catch (CommunicationException ex) {
			String message = "Unable to connect to the LDAP Server: " + ldapUrl + " (Connection timeout = " + timeout + "ms)";
			LOGGER.log(Level.WARNING, message, ex);
			throw new LdapCommunicationException(message, ex);
		} catch (NamingException ex) {
			String message = "Unable to authenicate the user: " + username;
			LOGGER.log(Level.FINE, message, ex);
			throw new LdapException(message, ex);
		}
	}

	/**
	 * Gets list of all user.
	 * 
	 * @return List of all users
	 * @throws LdapException
	 */
	@Override
	public List<LdapUser> getAllUsers() throws LdapException {
		// "*" matches every entry that has the login attribute. The wildcard survives escaping.
		return getAllUsers(loginAttr, "*");
	}

	/**
	 * Gets list of all user passing filter.
	 * 
	 * @param attrName  Attribute name to filter
	 * @param attrValue Attribute value to filter
	 * @return List of all users
	 * @throws LdapException
	 */
	@Override
	public List<LdapUser> getAllUsers(String attrName, String attrValue) throws LdapException {
		if (ctx == null) {
			init();
		}

		// With filter "objectClass=person", attribute uid and value "a(b", this yields
		// "(&(objectClass=person)(uid=a\28b))". Without a filter it yields "uid=a\28b". If both
		// attrName and filter are null, the filter is empty.
		StringBuilder filterSB = new StringBuilder();
		if (filter != null) {
			// The configured filter is expected without outer parentheses. Every search adds them.
			filterSB.append("(" + filter + ")");
		}
		if (attrName != null) {
			String value = escapeFilterValue(attrValue);
			if (filterSB.length() != 0) {
				filterSB.insert(0, "(&");
				filterSB.append("(" + attrName + "=" + value + ")");
				filterSB.append(")");
			} else {
				filterSB.append(attrName + "=" + value);
			}
		}

		List<LdapUser> users = new ArrayList<LdapUser>();
		try {
			NamingEnumeration<SearchResult> results;
			try {
				results = ctx.search(searchBase, filterSB.toString(), getSearchControls());
			} catch (CommunicationException ex) {
				LOGGER.log(Level.FINE, "Unable to connect to the LDAP Server: " + ldapUrl + ". Try re-connecting...");
				init();
				results = ctx.search(searchBase, filterSB.toString(), getSearchControls());
			}
			while (results.hasMoreElements()) {
				SearchResult sr = results.next();
				Attributes attrs = sr.getAttributes();
				// Missing attributes become null fields.
				users.add(new LdapUser(LdapUtil.getStringAttributeValue(attrs.get(loginAttr)),
						LdapUtil.getStringAttributeValue(attrs.get(GROUP_NAME)), LdapUtil.getStringAttributeValue(attrs.get("sn")),
						LdapUtil.getStringAttributeValue(attrs.get("givenName"))));
			}
			return users;
		} catch (CommunicationException ex) {
			String message = "Unable to connect to the LDAP Server: " + ldapUrl + " (Connection timeout = " + timeout + "ms)";
			LOGGER.log(Level.FINE, message, ex);
			throw new LdapCommunicationException(message, ex);
		} catch (NamingException e) {
			LOGGER.log(Level.FINE, "Unable to get all users from the LDAP Server.", e);
			throw new LdapException("Unable to get all users from the LDAP Server.", e);
		}
	}

	/**
	 * Authenticate a user against a LDAP server.
	 * 
	 * @param username User name
	 * @param password Password
	 * @param groupDn  Group DN
	 * @throws LdapException
	 */
	private void authenticateLdapUser(final String username, final char[] password, final String groupDn)
			throws NamingException, LdapException {
		// Find actual user DN; the user name is passed as an escaped filter argument.
		StringBuilder filterSB = new StringBuilder("(" + loginAttr + "={0})");
		// With loginAttr uid and filter "objectClass=person", the result is
		// "(&(uid={0})(objectClass=person))".
		if (filter != null) {
			filterSB.insert(0, "(&");
			filterSB.append("(" + filter + "))");
		}

		// Runs as the service account. The user's password is checked only by the separate bind
		// below.
		NamingEnumeration<SearchResult> results = ctx.search(searchBase, filterSB.toString(), new Object[] { username },
				getSearchControls());

		if (results.hasMoreElements()) {
			SearchResult searchResult = results.nextElement();

			// Ensure uniqueness
			if (results.hasMoreElements()) {
				// Refusing ambiguous matches prevents the password bind from targeting an
				// arbitrary one of several entries.
				LOGGER.log(Level.FINE, "Multiple user exists with the name " + username);
				throw new LdapException("Multiple user exists with the name " + username);
			}

			// The full DN, independent of searchBase, is needed both for the bind and for matching
			// group member values.
			String userDn = searchResult.getNameInNamespace();

			// A fresh environment so the service-account credentials are not used for the user
			// bind.
			Hashtable<String, String> env = new Hashtable<String, String>(basicEnv);

			env.put(Context.SECURITY_PRINCIPAL, userDn);
			env.put(Context.SECURITY_CREDENTIALS, String.valueOf(password));

			// Creating the context performs the bind. A wrong password throws
			// AuthenticationException here. The context serves only this check and is closed.
			new InitialDirContext(env).close();

			// The membership test runs as the service account, not as the user.
			if (groupDn != null) {
				SearchControls ctrls = new SearchControls();
				// Object scope tests only the group entry itself. It matches only when the member
				// attribute holds exactly this DN, so nested groups are not followed.
				ctrls.setSearchScope(SearchControls.OBJECT_SCOPE);
				try {
					NamingEnumeration<SearchResult> resultsGroup = ctx.search(groupDn, "(" + groupMemberAttr + "={0})",
							new Object[] { userDn }, ctrls);
					if (!resultsGroup.hasMoreElements()) {
						throw new LdapException(String.format("User '%s' is not a group memeber '%s'", username, groupDn));
					}
					resultsGroup.close();
				} catch (NameNotFoundException e) {
					// A missing group DN is reported separately from a non-member.
					throw new LdapException(String.format("Invalid group : %s", groupDn));
				}
			}
		} else {
			LOGGER.log(Level.FINE, "User not found: " + username);
			throw new LdapException("User not found: " + username);
		}
	}

	/**
	 * Escapes the special characters of an LDAP filter value (RFC 4515), keeping '*' as a wildcard.
	 * 
	 * @param value Filter value
	 * @return Escaped filter value
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		// '*' is kept as a wildcard, so "a(b)*" becomes "a\28b\29*".
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private SearchControls getSearchControls() {
		SearchControls ctrls = new SearchControls();
		// Without this, the default one-level scope under the base applies.
		if (searchSubtree) {
			ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		}
		return ctrls;
	}

	/**
	 * Gets a list of groups for a user.
	 * 
	 * @param username User name
	 * @return List of groups
	 * @throws LdapException
	 */
	@Override
	public List<LdapGroup> getUserGroups(String username) throws LdapException {
		List<LdapGroup> groups = new ArrayList<LdapGroup>();

		if (ctx == null) {
			init();
		}

		// Find actual user DN; the user name is passed as an escaped filter argument.
		StringBuilder filterSB = new StringBuilder("(" + loginAttr + "={0})");
		if (filter != null) {
			filterSB.insert(0, "(&");
			filterSB.append("(" + filter + "))");
		}

		SearchControls ctrls = getSearchControls();

		NamingEnumeration<SearchResult> results = null;
		try {
			try {
				results = ctx.search(searchBase, filterSB.toString(), new Object[] { username }, ctrls);
			} catch (CommunicationException ex) {
				LOGGER.log(Level.FINE, "Unable to connect to the LDAP Server: " + ldapUrl + ". Try re-connecting...");
				init();
				results = ctx.search(searchBase, filterSB.toString(), new Object[] { username }, ctrls);
			}

			// The same controls object is reused for the group search, so the user search above
			// must run before these changes.
			ctrls.setReturningAttributes(new String[] { groupMemberAttr, groupNameAttr, "DN" });
			ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			if (results.hasMoreElements()) {
				SearchResult searchResult = results.nextElement();

				// Ensure uniqueness
				if (results.hasMoreElements()) {
					LOGGER.log(Level.FINE, "Multiple user exists with the name " + username);
					throw new LdapException("Multiple user exists with the name " + username);
				}

				String userDn = searchResult.getNameInNamespace();

				// Groups are searched under a base derived from the service account's DN, not
				// under searchBase.
				String groupBaseDn = getGroupSearchBase();
				// Finds groups whose member attribute holds the user's DN exactly, i.e. direct
				// membership only.
				NamingEnumeration<SearchResult> resultsGroup = ctx.search(groupBaseDn,
						"(" + groupMemberAttr + "={0})", new Object[] { userDn }, ctrls);
				while (resultsGroup.hasMoreElements()) {
					SearchResult group = resultsGroup.next();
					Attributes attrs = group.getAttributes();
					Attribute memberAttribute = attrs.get(groupMemberAttr);
					List<String> members = new ArrayList<String>();
					if (memberAttribute != null) {
						NamingEnumeration<?> groupMembers = memberAttribute.getAll();
						while (groupMembers.hasMoreElements()) {
							Object member = groupMembers.next();
							members.add(member.toString());
						}
					}

					groups.add(new LdapGroup(LdapUtil.getStringAttributeValue(attrs.get(groupNameAttr)), group.getNameInNamespace(),
							members));
				}
			} else {
				LOGGER.log(Level.FINE, "User not found: " + username);
				throw new LdapException("User not found: " + username);
			}
		} catch (NamingException ex) {
			String message = "Unable to get all groups for the user: " + username;
			LOGGER.log(Level.FINE, message, ex);
			throw new LdapException(message, ex);
		}

		return groups;
	}

	/**
	 * Gets group search base for LDAP search.
	 * 
	 * @return Group search base
	 */
	private String getGroupSearchBase() {
		// "CN=svc,OU=Users,DC=ex,DC=com" gives "DC=ex,DC=com", and "cn=svc,ou=x" gives "ou=x". A
		// DN starting with dc= (index 0) uses the comma branch: "dc=ex,dc=com" gives "dc=com".
		int firstDC = search_user_CN.toLowerCase().indexOf("dc=");
		if (firstDC > 0) {
			return search_user_CN.substring(firstDC);
		}
		int firstComma = search_user_CN.toLowerCase().indexOf(",");
		if (firstComma > 0) {
			return search_user_CN.substring(firstComma + 1);
		}
		return search_user_CN;
	}

	/**
	 * Gets members of a group.
	 * 
	 * @param groupDn Group DN
	 * @return List of members
	 * @throws LdapException
	 */
	@Override
	public List<LdapUser> getGroupMembers(String groupDn) throws LdapException {
		List<LdapUser> users = new ArrayList<LdapUser>();

		if (ctx == null) {
			init();
		}

		try {
			NamingEnumeration<SearchResult> results = null;
			SearchControls ctrls = new SearchControls();
			ctrls.setReturningAttributes(new String[] { groupMemberAttr });
			ctrls.setSearchScope(SearchControls.OBJECT_SCOPE);

			try {
				results = ctx.search(groupDn, "(objectClass=" + groupObjectAttrVal + ")", ctrls);
			} catch (CommunicationException ex) {
				LOGGER.log(Level.FINE, "Unable to connect to the LDAP Server: " + ldapUrl + ". Try re-connecting...");
				init();
				results = ctx.search(groupDn, "(objectClass=" + groupObjectAttrVal + ")", ctrls);
			}

			// Object scope yields at most the group entry itself.
			while (results.hasMoreElements()) {
				SearchResult sr = results.nextElement();
				Attributes attrs = sr.getAttributes();
				Attribute memberAttribute = attrs.get(groupMemberAttr);
				NamingEnumeration<?> memberDns = (memberAttribute != null) ? memberAttribute.getAll() : null;
				while (memberDns != null && memberDns.hasMoreElements()) {
					String memberDn = memberDns.next().toString();
					SearchControls ctrls2 = new SearchControls();
					ctrls2.setSearchScope(SearchControls.OBJECT_SCOPE);
					// Each member DN is read with object scope and the configured filter, if any. A
					// member that does not match is logged and skipped.
					NamingEnumeration<SearchResult> results2 = ctx.search(memberDn, (filter != null) ? filter : "objectClass=*", ctrls2);
					if (results2.hasMoreElements()) {
						SearchResult sr2 = results2.next();
						Attributes attrs2 = sr2.getAttributes();
						users.add(new LdapUser(LdapUtil.getStringAttributeValue(attrs2.get(loginAttr)),
								LdapUtil.getStringAttributeValue(attrs2.get(GROUP_NAME)),
								LdapUtil.getStringAttributeValue(attrs2.get("sn")),
								LdapUtil.getStringAttributeValue(attrs2.get("givenName"))));
					} else {
						LOGGER.warning("User not found:" + memberDn);
					}
				}
			}
		} catch (NamingException ex) {
			String message = "Unable to get members for the group: " + groupDn;
			LOGGER.log(Level.FINE, message, ex);
			throw new LdapException(message, ex);
		}

		return users;
	}

	/**
	 * Gets a LDAP group for a group DN.
	 * 
	 * @param groupDn Group DN
	 * @return Returns a LdapGroup object
	 * @throws LdapException
	 */
	@Override
	public LdapGroup getGroup(String groupDn) throws LdapException {

		if (ctx == null) {
			init();
		}

		SearchControls ctrls = new SearchControls();
		ctrls.setReturningAttributes(new String[] { groupMemberAttr, groupNameAttr, "DN" });
		ctrls.setSearchScope(SearchControls.OBJECT_SCOPE);

		NamingEnumeration<SearchResult> results = null;
		try {
			try {
				results = ctx.search(groupDn, "(objectClass=" + groupObjectAttrVal + ")", ctrls);
			} catch (CommunicationException ex) {
				LOGGER.log(Level.FINE, "Unable to connect to the LDAP Server: " + ldapUrl + ". Try re-connecting...");
				init();
				results = ctx.search(groupDn, "(objectClass=" + groupObjectAttrVal + ")", ctrls);
			}

			// Object scope yields at most one entry.
			if (results.hasMoreElements()) {
				SearchResult sr = results.next();
				Attributes attrs = sr.getAttributes();
				Attribute memberAttribute = attrs.get(groupMemberAttr);
				List<String> members = new ArrayList<String>();
				if (memberAttribute != null) {
					NamingEnumeration<?> groupMembers = memberAttribute.getAll();
					while (groupMembers.hasMoreElements()) {
						Object member = groupMembers.next();
						members.add(member.toString());
					}
				}

				return new LdapGroup(LdapUtil.getStringAttributeValue(attrs.get(groupNameAttr)), sr.getNameInNamespace(), members);
			}
		} catch (NamingException ex) {
			String message = "Unable to find group: " + groupDn;
			LOGGER.log(Level.FINE, message, ex);
			throw new LdapException(message, ex);
		}

		// An existing entry without the configured object class returns null. A missing DN throws
		// instead.
		LOGGER.log(Level.WARNING, "Unable to find group: " + groupDn);
		return null;
	}

	/**
	 * Gets all groups.
	 * 
	 * @return Returns a list of LdapGroup object
	 * @throws LdapException
	 */
	@Override
	public List<LdapGroup> getAllGroups() throws LdapException {
		List<LdapGroup> groups = new ArrayList<LdapGroup>();

		if (ctx == null) {
			init();
		}

		SearchControls ctrls = new SearchControls();
		ctrls.setReturningAttributes(new String[] { groupMemberAttr, groupNameAttr, "DN" });
		ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		// Always searched with subtree scope, regardless of searchSubtree.
		String baseDn = getGroupSearchBase();
		NamingEnumeration<SearchResult> results = null;
		try {
			try {
				results = ctx.search(baseDn, "(objectClass=" + groupObjectAttrVal + ")", ctrls);
			} catch (CommunicationException ex) {
				LOGGER.log(Level.FINE, "Unable to connect to the LDAP Server: " + ldapUrl + ". Try re-connecting...");
				init();
				results = ctx.search(baseDn, "(objectClass=" + groupObjectAttrVal + ")", ctrls);
			}

			while (results.hasMoreElements()) {
				SearchResult group = results.next();
				Attributes attrs = group.getAttributes();
				Attribute memberAttribute = attrs.get(groupMemberAttr);
				List<String> members = new ArrayList<String>();
				if (memberAttribute != null) {
					NamingEnumeration<?> groupMembers = memberAttribute.getAll();
					while (groupMembers.hasMoreElements()) {
						Object member = groupMembers.next();
						members.add(member.toString());
					}
				}

				groups.add(new LdapGroup(LdapUtil.getStringAttributeValue(attrs.get(groupNameAttr)), group.getNameInNamespace(),
						members));
			}
			return groups;
		} catch (NamingException ex) {
			String message = "Unable to get all groups from " + baseDn;
			LOGGER.log(Level.FINE, message, ex);
			throw new LdapException(message, ex);
		}
	}
}
