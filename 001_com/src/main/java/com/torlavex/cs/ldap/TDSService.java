package com.torlavex.cs.ldap;

import com.torlavex.cs.ChangeRuntimeException;
import com.torlavex.cs.user.DisplayName;
import com.torlavex.cs.util.LoginException;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.PasswordManager;
import com.torlavex.cs.util.ServiceLocator;
import com.torlavex.tds.common.TDSInvalidCredentialsException;
import com.torlavex.tds.common.TDSNoSuchObjectException;
import com.torlavex.tds.common.TDSPasswordExpiredException;
import com.torlavex.tds.common.TDSPasswordResetException;
import com.torlavex.tds.engine.ldap.jndi.TDSUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.log4j.Logger;

/**
 * The server's data in the RDS, read and written over JNDI through TDSClient. Names are relative
 * to the RDS base: the users under ou=Users, each with its CM user name in tdsSYNERGYUserName;
 * the groups under ou=Groups, their members (users or groups) in member; each user's Change data
 * in cn=&lt;user&gt;,ou=ChangeData,ou=Change, whose scPreferences holds the user's preferences
 * as a java.util.Properties XML document.
 */
public class TDSService {
	private static final Logger log = Logger.getLogger(TDSService.class);

	private static final String USERS = "ou=Users";
	private static final String GROUPS = "ou=Groups";
	private static final String CHANGE_DATA = "ou=ChangeData,ou=Change";
	private static final String SYNERGY_USER_NAME = "tdsSYNERGYUserName";
	private static final String PREFERENCES = "scPreferences";
	private static final String PREFERENCES_TIMESTAMP = "scPreferencesTimeStamp";
	private static final String[] USER_ATTRIBUTES = { "objectClass", SYNERGY_USER_NAME, "uid", "cn", "givenName", "sn", "mail",
			"telephoneNumber", "facsimileTelephoneNumber", "postalAddress" };
	// Profile keys and the user entry's attributes they come from
	private static final String[][] PROFILE = { { "user_name", "cn" }, { "user_first_name", "givenName" },
			{ "user_last_name", "sn" }, { "user_email", "mail" }, { "user_phone", "telephoneNumber" },
			{ "user_fax", "facsimileTelephoneNumber" }, { "user_address", "postalAddress" } };
	private static final long LOCK_WAIT_SECONDS = 30;

	private static volatile ReentrantLock sharedPreferenceLock;

	/**
	 * The CM user name of the RDS user who logs in as userName (uid); null when there is none or
	 * the RDS cannot be read.
	 */
	public static String getSynergyUserName(String userName) {
		try {
			TDSUser user = findUser("uid", userName);
			return user == null ? null : user.getAttrIdVal(SYNERGY_USER_NAME);
		} catch (NamingException e) {
			log.error("Cannot look up the RDS user " + userName + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Empty when the RDS holds no preferences for the user.
	 */
	public static Map<String, Object> getUserPreferences(String user) throws NamingException {
		Map<String, Object> preferences = new Hashtable<String, Object>();
		String xml = getChangeDataAttributes(user, PREFERENCES).get(PREFERENCES);
		if (xml != null) {
			Properties properties = new Properties();
			try {
				properties.loadFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			} catch (IOException e) {
				throw namingException("The preferences of " + user + " in the RDS cannot be read.", e);
			}
			for (String key : properties.stringPropertyNames()) {
				preferences.put(key, properties.getProperty(key));
			}
		}
		return preferences;
	}

	/**
	 * Values are stored as their text.
	 */
	public static void setUserPreferences(String user, Map<String, Object> preferences) throws NamingException {
		Properties properties = new Properties();
		if (preferences != null) {
			for (Map.Entry<String, Object> entry : preferences.entrySet()) {
				if (entry.getValue() != null) {
					properties.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			properties.storeToXML(out, null, "UTF-8");
		} catch (IOException e) {
			throw namingException("The preferences of " + user + " cannot be written.", e);
		}
		setChangeDataAttributes(user, Collections.singletonMap(PREFERENCES, new String(out.toByteArray(), StandardCharsets.UTF_8)));
	}

	public static void deleteAllPreferences(String user) throws NamingException {
		DirContext ctx = TDSClient.getInstance().getDerivedContext();
		try {
			// Replacing with no values removes the attribute
			ctx.modifyAttributes(changeData(user), new ModificationItem[] { new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
					new BasicAttribute(PREFERENCES)) });
		} catch (NameNotFoundException e) {
			// no Change data, so no preferences
		} finally {
			ctx.close();
		}
	}

	public static String getSharedPreferencesTimeStamp() throws NamingException {
		return getChangeDataAttributes("_SHARED_PREFERENCES", PREFERENCES_TIMESTAMP).get(PREFERENCES_TIMESTAMP);
	}

	public static void setSharedPreferencesTimeStamp(String timeStamp) throws NamingException {
		setChangeDataAttributes("_SHARED_PREFERENCES", Collections.singletonMap(PREFERENCES_TIMESTAMP, timeStamp));
	}

	/**
	 * The profile of the user whose CM user name is given; null when the RDS has no such user.
	 */
	public static Map<String, String> getUserProfile(String user) throws NamingException {
		TDSUser entry = findUser(SYNERGY_USER_NAME, user);
		return entry == null ? null : getUserProfileMap(entry);
	}

	/**
	 * The profile keys (user_name, user_first_name, ...) of the attributes the user's entry has.
	 */
	public static Map<String, String> getUserProfileMap(TDSUser user) throws NamingException {
		Map<String, String> profile = new HashMap<String, String>();
		for (String[] key : PROFILE) {
			String value = user.getAttrIdVal(key[1]);
			if (value != null) {
				profile.put(key[0], value);
			}
		}
		return profile;
	}

	/**
	 * The users under ou=Users that match the LDAP filter; its outer parentheses may be left out.
	 */
	public static List<TDSUser> getLdapUsers(String filter) throws NamingException {
		return search(USERS, filter.startsWith("(") ? filter : "(" + filter + ")", USER_ATTRIBUTES);
	}

	/**
	 * The profiles by CM user name; users without one are left out.
	 */
	public static Map<String, Map<String, String>> getLdapUsersProfilesMap(List<TDSUser> users) throws NamingException {
		Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
		for (TDSUser user : users) {
			String name = user.getAttrIdVal(SYNERGY_USER_NAME);
			if (name != null) {
				profiles.put(name, getUserProfileMap(user));
			}
		}
		return profiles;
	}

	/**
	 * Null for a user without a CM user name.
	 */
	public static ProfileBean createUserProfile(TDSUser user) throws NamingException {
		String name = user.getAttrIdVal(SYNERGY_USER_NAME);
		if (name == null) {
			return null;
		}
		ProfileBean bean = new ProfileBean();
		bean.setUid(name);
		bean.setGivenName(user.getAttrIdVal("givenName"));
		bean.setSn(user.getAttrIdVal("sn"));
		bean.setMail(user.getAttrIdVal("mail"));
		String cn = user.getAttrIdVal("cn");
		bean.setDisplayName((cn == null ? name : cn) + " (" + name + ")");
		bean.setRolesByDatabase(ServiceLocator.privilegeProvider().getCmPrivilegeProvider().getDatabaseToRolesForUser(name));
		return bean;
	}

	/**
	 * The users among the members of the group with the given DN, with the members of nested
	 * groups; each user once. Members are always read from the RDS.
	 */
	public static List<TDSUser> getLdapGroupMembers(String dn, boolean useCache) throws NamingException {
		List<TDSUser> members = new ArrayList<TDSUser>();
		DirContext ctx = TDSClient.getInstance().getDerivedContext();
		try {
			collectMembers(ctx, dn, new HashSet<LdapName>(), members);
		} finally {
			ctx.close();
		}
		return members;
	}

	private static void collectMembers(DirContext ctx, String group, Set<LdapName> seen, List<TDSUser> members) throws NamingException {
		Attribute member = ctx.getAttributes(relative(ctx, group), new String[] { "member" }).get("member");
		for (int i = 0; member != null && i < member.size(); i++) {
			String dn = String.valueOf(member.get(i));
			if (!seen.add(new LdapName(dn))) {
				continue;
			}
			Attributes attributes;
			try {
				attributes = ctx.getAttributes(relative(ctx, dn), USER_ATTRIBUTES);
			} catch (NameNotFoundException e) {
				log.warn("The group " + group + " has a member that the RDS lacks: " + dn);
				continue;
			}
			if (isGroup(attributes)) {
				collectMembers(ctx, dn, seen, members);
			} else {
				members.add(new TDSUser(dn, attributes));
			}
		}
	}

	/**
	 * The users of the group named groupName (its cn) and of its nested groups, by CM user name;
	 * empty for an unknown group.
	 */
	public static Set<DisplayName> getGroupMembers(String groupName, boolean useCache) throws NamingException {
		Set<DisplayName> names = new LinkedHashSet<DisplayName>();
		TDSUser group = findGroup(groupName);
		if (group != null) {
			String format = PTUtility.getSystemData().getUserNameFormat();
			for (TDSUser user : getLdapGroupMembers(group.getDn(), useCache)) {
				String name = user.getAttrIdVal(SYNERGY_USER_NAME);
				if (name != null) {
					names.add(new DisplayName(DisplayName.formatDisplayName(format, name, user.getAttrIdVal("givenName"),
							user.getAttrIdVal("sn")), name));
				}
			}
		}
		return names;
	}

	public static boolean doesGroupExist(String groupName) {
		try {
			return findGroup(groupName) != null;
		} catch (NamingException e) {
			log.error("Cannot look up the RDS group " + groupName + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Binds to the RDS as the user who logs in as userName (uid). The LoginException's cause
	 * tells why it failed: TDSNoSuchObjectException, TDSInvalidCredentialsException or the
	 * NamingException.
	 */
	public static TDSUser authenticateUser(String userName, String encryptedPassword) throws LoginException {
		String failed = "Authentication failed for the user " + userName + ".";
		try {
			TDSUser user = findUser("uid", userName);
			if (user == null) {
				throw new LoginException(failed, new TDSNoSuchObjectException("The RDS has no user " + userName + "."));
			}
			TDSClient.connect(TDSInformation.getInstance().getTdsConnectionParameters().getUrl(), user.getDn(),
					new PasswordManager().decrypt(encryptedPassword)).close();
			return user;
		} catch (AuthenticationException e) {
			throw new LoginException(failed, new TDSInvalidCredentialsException(e.getMessage()));
		} catch (ChangeRuntimeException e) {
			throw new LoginException(failed, new TDSInvalidCredentialsException(e.getMessage()));
		} catch (NamingException e) {
			throw new LoginException(e.getMessage(), e);
		}
	}

	/**
	 * The RDS user whose CM user name is given, for a log-in by an application on the user's
	 * behalf (no password).
	 */
	public static TDSUser authenticateAppUser(String userName) throws TDSPasswordExpiredException, TDSPasswordResetException,
			TdsAuthenticationException {
		try {
			TDSUser user = findUser(SYNERGY_USER_NAME, userName);
			if (user == null) {
				throw new TdsAuthenticationException("The RDS has no user " + userName + ".");
			}
			return user;
		} catch (NamingException e) {
			throw new TdsAuthenticationException("Cannot look up the RDS user " + userName + ": " + e.getMessage());
		}
	}

	/**
	 * The list in consecutive slices of at most size elements.
	 */
	public static <T> List<List<T>> slice(List<T> list, int size) {
		List<List<T>> slices = new ArrayList<List<T>>();
		int step = Math.max(size, 1);
		for (int i = 0; i < list.size(); i += step) {
			slices.add(new ArrayList<T>(list.subList(i, Math.min(i + step, list.size()))));
		}
		return slices;
	}

	/**
	 * A filter matching the entries whose attribute is one of the (non-empty) user names.
	 */
	public static String buildFilterForSynergyUsers(List<String> users, String attribute) {
		StringBuilder filter = new StringBuilder("(|");
		for (String user : users) {
			if (user != null && !user.isEmpty()) {
				filter.append('(').append(attribute).append('=').append(escape(user)).append(')');
			}
		}
		return filter.append(')').toString();
	}

	/**
	 * The values of the named attributes of the user's Change data entry in the RDS
	 * (cn=&lt;user&gt;,ou=ChangeData,ou=Change under the RDS base); an attribute that the entry, or
	 * an entry that the RDS, lacks is absent from the map.
	 */
	public static Map<String, String> getChangeDataAttributes(String user, String... attributes) throws NamingException {
		Map<String, String> values = new HashMap<String, String>();
		DirContext ctx = TDSClient.getInstance().getDerivedContext();
		try {
			Attributes found = ctx.getAttributes(changeData(user), attributes);
			for (String id : attributes) {
				Attribute attribute = found.get(id);
				if (attribute != null && attribute.size() > 0) {
					values.put(id, String.valueOf(attribute.get()));
				}
			}
		} catch (NameNotFoundException e) {
			// no Change data for the user
		} finally {
			ctx.close();
		}
		return values;
	}

	/**
	 * Replaces the given attributes of the user's Change data entry, creating the entry when it
	 * is missing.
	 */
	public static void setChangeDataAttributes(String user, Map<String, String> values) throws NamingException {
		DirContext ctx = TDSClient.getInstance().getDerivedContext();
		try {
			List<ModificationItem> items = new ArrayList<ModificationItem>();
			for (Map.Entry<String, String> value : values.entrySet()) {
				items.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(value.getKey(), value.getValue())));
			}
			try {
				ctx.modifyAttributes(changeData(user), items.toArray(new ModificationItem[items.size()]));
			} catch (NameNotFoundException e) {
				Attributes entry = new BasicAttributes(true);
				Attribute classes = new BasicAttribute("objectClass", "top");
				classes.add("applicationProcess");
				classes.add("extensibleObject");
				entry.put(classes);
				entry.put("cn", user);
				for (Map.Entry<String, String> value : values.entrySet()) {
					entry.put(value.getKey(), value.getValue());
				}
				ctx.createSubcontext(changeData(user), entry).close();
			}
		} finally {
			ctx.close();
		}
	}

	/**
	 * The lock that writers of the shared preferences hold, in this server.
	 */
	public static synchronized void initializeSharedPreferenceLock() {
		if (sharedPreferenceLock == null) {
			sharedPreferenceLock = new ReentrantLock();
		}
	}

	/**
	 * False when another thread holds the lock for longer than LOCK_WAIT_SECONDS.
	 */
	public static boolean acquireSharedPreferenceWriteLock() {
		initializeSharedPreferenceLock();
		try {
			return sharedPreferenceLock.tryLock(LOCK_WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public static void releaseSharedPreferenceWriteLock() {
		if (isSharedPreferenceWriteLockedByCurrentThread()) {
			sharedPreferenceLock.unlock();
		}
	}

	public static boolean isSharedPreferenceWriteLockedByCurrentThread() {
		ReentrantLock lock = sharedPreferenceLock;
		return lock != null && lock.isHeldByCurrentThread();
	}

	private static TDSUser findUser(String attribute, String value) throws NamingException {
		List<TDSUser> users = search(USERS, "(" + attribute + "=" + escape(value) + ")", USER_ATTRIBUTES);
		return users.isEmpty() ? null : users.get(0);
	}

	private static TDSUser findGroup(String groupName) throws NamingException {
		List<TDSUser> groups = search(GROUPS, "(&(|(objectClass=group)(objectClass=groupOfNames))(cn=" + escape(groupName) + "))",
				new String[] { "cn" });
		return groups.isEmpty() ? null : groups.get(0);
	}

	private static List<TDSUser> search(String base, String filter, String[] attributes) throws NamingException {
		List<TDSUser> found = new ArrayList<TDSUser>();
		DirContext ctx = TDSClient.getInstance().getDerivedContext();
		try {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(attributes);
			NamingEnumeration<SearchResult> results = ctx.search(base, filter, controls);
			try {
				while (results.hasMore()) {
					SearchResult result = results.next();
					found.add(new TDSUser(result.getNameInNamespace(), result.getAttributes()));
				}
			} finally {
				results.close();
			}
		} finally {
			ctx.close();
		}
		return found;
	}

	private static boolean isGroup(Attributes attributes) throws NamingException {
		Attribute classes = attributes.get("objectClass");
		for (int i = 0; classes != null && i < classes.size(); i++) {
			String value = String.valueOf(classes.get(i));
			if (value.equalsIgnoreCase("group") || value.equalsIgnoreCase("groupOfNames")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The DN relative to the context's base when it lies under it.
	 */
	private static LdapName relative(DirContext ctx, String dn) throws NamingException {
		LdapName name = new LdapName(dn);
		LdapName base = new LdapName(ctx.getNameInNamespace());
		return name.startsWith(base) ? (LdapName) name.getSuffix(base.size()) : name;
	}

	private static String changeData(String user) {
		return "cn=" + Rdn.escapeValue(user) + "," + CHANGE_DATA;
	}

	/**
	 * Escapes a value for an LDAP filter (RFC 4515).
	 */
	private static String escape(String value) {
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c == '\\' || c == '*' || c == '(' || c == ')' || c == 0) {
				escaped.append(String.format("\\%02x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private static NamingException namingException(String message, Exception cause) {
		NamingException e = new NamingException(message);
		e.setRootCause(cause);
		return e;
	}
}
