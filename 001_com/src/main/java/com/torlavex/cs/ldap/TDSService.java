package com.torlavex.cs.ldap;

import com.torlavex.cs.user.DisplayName;
import com.torlavex.cs.util.LoginException;
import com.torlavex.tds.common.TDSPasswordExpiredException;
import com.torlavex.tds.common.TDSPasswordResetException;
import com.torlavex.tds.engine.ldap.jndi.TDSUser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

public class TDSService {
	public static String getSynergyUserName(String userName) {
		throw new UnsupportedOperationException("J6");
	}

	public static Map<String, Object> getUserPreferences(String user) throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static void setUserPreferences(String user, Map<String, Object> preferences) throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static void deleteAllPreferences(String user) throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static String getSharedPreferencesTimeStamp() throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static void setSharedPreferencesTimeStamp(String timeStamp) throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static Map<String, String> getUserProfile(String user) throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static Map<String, String> getUserProfileMap(TDSUser user) throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static List<TDSUser> getLdapUsers(String filter) throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static Map<String, Map<String, String>> getLdapUsersProfilesMap(List<TDSUser> users) throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static ProfileBean createUserProfile(TDSUser user) throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static List<TDSUser> getLdapGroupMembers(String dn, boolean useCache) throws NamingException {
		throw new UnsupportedOperationException("J9");
	}

	public static Set<DisplayName> getGroupMembers(String groupName, boolean useCache) throws NamingException {
		throw new UnsupportedOperationException("J11");
	}

	public static boolean doesGroupExist(String groupName) {
		throw new UnsupportedOperationException("J11");
	}

	public static TDSUser authenticateUser(String userName, String encryptedPassword) throws LoginException {
		throw new UnsupportedOperationException("J9");
	}

	public static TDSUser authenticateAppUser(String userName) throws TDSPasswordExpiredException, TDSPasswordResetException,
			TdsAuthenticationException {
		throw new UnsupportedOperationException("J9");
	}

	public static <T> List<List<T>> slice(List<T> list, int size) {
		throw new UnsupportedOperationException("J9");
	}

	public static String buildFilterForSynergyUsers(List<String> users, String attribute) {
		throw new UnsupportedOperationException("J9");
	}

	/**
	 * The values of the named attributes of the user's Change data entry in the RDS
	 * (cn=&lt;user&gt;,ou=ChangeData,ou=Change under the RDS base); an attribute that the entry, or
	 * an entry that the RDS, lacks is absent from the map.
	 */
	public static Map<String, String> getChangeDataAttributes(String user, String... attributes) throws NamingException {
		throw new UnsupportedOperationException("J10");
	}

	/**
	 * Replaces the given attributes of the user's Change data entry, creating the entry when it
	 * is missing.
	 */
	public static void setChangeDataAttributes(String user, Map<String, String> values) throws NamingException {
		throw new UnsupportedOperationException("J10");
	}

	public static void initializeSharedPreferenceLock() {
	}

	public static boolean acquireSharedPreferenceWriteLock() {
		throw new UnsupportedOperationException("J15");
	}

	public static void releaseSharedPreferenceWriteLock() {
		throw new UnsupportedOperationException("J15");
	}

	public static boolean isSharedPreferenceWriteLockedByCurrentThread() {
		throw new UnsupportedOperationException("J15");
	}
}
