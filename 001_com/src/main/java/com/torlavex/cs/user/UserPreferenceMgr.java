package com.torlavex.cs.user;

import com.torlavex.cs.cmapi.CcmApi;
import com.torlavex.cs.cmapi.CcmApiException;
import com.torlavex.cs.ldap.LdapCacheService;
import com.torlavex.cs.util.PTError;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Keeps configuration strings in a user's preferences. The Hashtable holds key -> value; on a
 * read each key present in the preferences gets its stored value, and on a write the key "user"
 * (the user id) is not stored.
 */
public class UserPreferenceMgr {
	private static final Logger log = Logger.getLogger(UserPreferenceMgr.class);

	/**
	 * Reads through the preference cache; false when the token has no session or the read fails.
	 */
	public static boolean getUserLdapInfoCached(String user, String token, Hashtable values) {
		return read(user, token, values, true);
	}

	/**
	 * Reads the stored preferences; false when the token has no session or the read fails.
	 */
	public static boolean getUserLdapInfoLive(String user, String token, Hashtable values) {
		return read(user, token, values, false);
	}

	private static boolean read(String user, String token, Hashtable values, boolean cached) {
		try {
			new CcmApi().GetActiveUserInfo(token);
			Map<String, Object> preferences = LdapCacheService.getUserPreferences(user, cached, false);
			for (Object key : values.keySet().toArray()) {
				Object value = preferences == null ? null : preferences.get(key);
				if (value != null) {
					values.put(key, value.toString());
				}
			}
			return true;
		} catch (CcmApiException e) {
			log.info("Cannot read the preferences of " + user + ": " + e.getMessage());
		} catch (NamingException e) {
			log.error("Cannot read the preferences of " + user + ": " + e.getMessage());
		}
		return false;
	}

	/**
	 * Writes the values into the user's stored preferences; returns them, or null with the
	 * message in error when the write fails.
	 */
	public static Hashtable setUserLdapInfo(String user, Hashtable values, PTError error) {
		try {
			Map<String, Object> preferences = new HashMap<String, Object>();
			Map<String, Object> stored = LdapCacheService.getUserPreferences(user, false, false);
			if (stored != null) {
				preferences.putAll(stored);
			}
			preferences.putAll(withoutUser(values));
			LdapCacheService.setUserPreferences(user, preferences, true);
			return values;
		} catch (NamingException e) {
			log.error("Cannot save the preferences of " + user + ": " + e.getMessage());
			error.appendMessage("Cannot save the preferences of " + user + ": " + e.getMessage());
			error.setGeneralError();
			return null;
		}
	}

	/**
	 * Puts the values into the user's cached preferences only.
	 */
	public static boolean cacheUserLdapInfo(String user, Hashtable values) {
		try {
			LdapCacheService.setSpecificUserPreferences(user, withoutUser(values));
			return true;
		} catch (NamingException e) {
			log.error("Cannot cache the preferences of " + user + ": " + e.getMessage());
			return false;
		}
	}

	private static Map<String, Object> withoutUser(Hashtable values) {
		Map<String, Object> result = new HashMap<String, Object>(values);
		result.remove("user");
		return result;
	}
}
