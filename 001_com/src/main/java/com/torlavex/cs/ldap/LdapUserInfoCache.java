package com.torlavex.cs.ldap;

import com.hcl.ds.data.LdapDataService;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.Element;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

/**
 * Holds per-user profile and preference data in two ehcache caches. With LDAP enabled the caches
 * come from LdapDataService; otherwise disk-backed caches are created here and registered with the
 * cache manager.
 */
public class LdapUserInfoCache implements Serializable {
private static final long   serialVersionUID = 1L;
public static final String  SCCS_ID         = "@(#) %full_filespec: LdapUserInfoCache.java,23:java:W#1 %";
public static final String  USERID          = "userID";
// Supported name formats.
public static final String  FIRSTLAST       = "FIRSTLAST";
public static final String  LASTFIRST       = "LASTFIRST";
public static long sharedPreferencesTimestamp = Long.MIN_VALUE;

static class LdapUserProfileInfo implements Serializable
{
	private static final long   serialVersionUID = 1L;
	public Map<String, String>  profile          = new Hashtable<String, String>();

	public LdapUserProfileInfo() {}
}

static class LdapUserPreferencesInfo implements Serializable
{
	private static final long   serialVersionUID = -7019839295612785318L;
	public Map<String, Object>  preferences      = new Hashtable<String, Object>();
	public long                 preferenceTime   = Long.MIN_VALUE;

	public LdapUserPreferencesInfo() {}
}
// Preference keys modified locally per user
private ConcurrentHashMap<String, Set<String>> usersWithModifiedPrefs = new ConcurrentHashMap<String, Set<String>>();

private static final String    LDAP_USER_PROFILE_INFO_CACHE    = "LdapUserProfileInfoCache";
private static final String    LDAP_USER_PREFERENCE_INFO_CACHE = "LdapUserPreferenceInfoCache";

private final net.sf.ehcache.Cache  profileCache;
private final net.sf.ehcache.Cache  preferencesCache;

/**
 * This cache contains the user profile cache.
 */
LdapUserInfoCache() {
    // If LDAP is enabled but the data store is not configured, both caches stay null, and the
    // profile and preference methods then find and store nothing.
    if (PTUtility.getSystemData().isLdapEnabled()) {
        if (LdapDataService.getInstance().checkConfiguration()) {
            profileCache = LdapDataService.getInstance().getProfileDataStore();
            preferencesCache = LdapDataService.getInstance().getPreferenceDataStore();
        } else {
            profileCache = null;
            preferencesCache = null;
            LdapDataService.getInstance().logMessage("User preference data store manager is not configured,"
                    + " user preferences will not be available.");
        }
    } else {
        int cacheSize = 1000;
        // Profiles keep up to 1000 entries in memory with LRU eviction and overflow to disk. They
        // are not eternal, with a time to live of 604800 s (7 days) and no idle limit. They
        // persist across restarts, and disk expiry is checked every 300 s.
        profileCache = new net.sf.ehcache.Cache(LDAP_USER_PROFILE_INFO_CACHE, cacheSize, MemoryStoreEvictionPolicy.LRU, true, PTUtility.getTempDir(), false, 604800, 0, true, 300L, null);
        ServiceLocator.cacheManager().addCache(profileCache);
        // Preferences are eternal in ehcache, so their expiry is tracked only through
        // preferenceTime, which isCacheFresh checks.
        preferencesCache = new net.sf.ehcache.Cache(LDAP_USER_PREFERENCE_INFO_CACHE, cacheSize, MemoryStoreEvictionPolicy.LRU, true, PTUtility.getTempDir(), true, 0, 0, true, 300L, null);
        ServiceLocator.cacheManager().addCache(preferencesCache);
    }
}

/**
 * With LDAP enabled, entries never count as expired. Otherwise preferenceTime is an absolute
 * deadline in epoch milliseconds. Set at 10:00 with the 15 minute default, an entry is fresh until
 * 10:15. Long.MIN_VALUE always reads as stale.
 */
private static boolean isCacheFresh(long preferenceTime) {
    if(PTUtility.getSystemData().isLdapEnabled()){
        return true;
    }
    return preferenceTime >= new java.util.Date().getTime();
}

/**
 * Get the profile information for the provided user.
 *
 * @param userID
 *            The user id.
 *
 * @return The profile information for user with key Profile variable, values
 * Profile value or <code>null</code> if there is no profile information or
 * information is expired.
 */
public Map<String, String> getProfile(String userID) {
    LdapUserProfileInfo ret = getProfileFromCache(userID);
    if (ret == null) {
        return null;
    } else {
        return ret.profile;
    }
}

/**
 * Set the profile information for this user.
 *
 * @param userID
 *            The user id.
 *
 * @param profile
 *            The profile information for this user.
 */
void setProfile(String userID, java.util.Map<String, String> profile) {
    if (profileCache == null) {
        return;
    }
    LdapUserProfileInfo userProfile = getProfileFromCache(userID);
    if (userProfile == null) {
        userProfile = new LdapUserProfileInfo();
    }

    // A null profile clears the map but still stores the entry, so the user keeps an empty profile
    // rather than none.
    if (profile == null) {
        userProfile.profile.clear();
    } else {
        // This stores the caller's map itself, so later changes to that map show in the cache.
        userProfile.profile = profile;
    }

    profileCache.put(new Element(userID, userProfile));
}

/**
 * Set the profile information for all users in the given map.
 *
 * @param profiles
 *            The profile information by user id.
 */

void setProfilesForAll(Map<String, Map<String, String>> profiles) {

    for (String id : profiles.keySet()) {
        setProfile(id, profiles.get(id));
    }
}

/**
 * Get the preference information for the provided user.
 *
 * @param userID
 *            The user id.
 *
 * @return The preference information for user with values or
 * <code>null</code> if there is no preference information or information is expired.
 */
Map<String, Object> getPreferences(String userID) {
    if (preferencesCache == null) {
        return null;
    }
    LdapUserPreferencesInfo ret = null;
    Element element = preferencesCache.get(userID);
    if (element != null) {
        ret = (LdapUserPreferencesInfo) element.getValue();
    }
    // An empty preference map counts as missing.
    if (ret != null && !ret.preferences.isEmpty()) {
        // Shared preferences that are stored locally skip the freshness check.
        if (userID.equals("_SHARED_PREFERENCES") && PTUtility.getSystemData().isSharedPreferencesStoredLocally()) {
            return ret.preferences;
        } else if (isCacheFresh(ret.preferenceTime)) {
            return ret.preferences;
        } else {
            return null;
        }
    } else {
        return null;
    }
}
/**
 * Set the preference information for this user.
 *
 * @param userID
 *            The user id.
 *
 * @param preferences
 *            The preferences information for this user.
 */
void setPreferences(String userID,
        java.util.Map<String, Object> preferences) {
    if (preferencesCache == null) {
        return;
    }
    LdapUserPreferencesInfo userPrefs = null;
    Element element = preferencesCache.get(userID);
    if (element == null) {
        userPrefs = new LdapUserPreferencesInfo();
    } else {
        userPrefs = (LdapUserPreferencesInfo) element.getValue();
    }
    // ClearPref:
    if (preferences == null) {
        userPrefs.preferences.clear();
        userPrefs.preferenceTime = Long.MIN_VALUE;
    } else {
        userPrefs.preferences = preferences;
        // The deadline is the current time plus the configured duration in milliseconds. The
        // default of 900000 ms is 15 minutes.
        long cacheTimeOutInMilliSeconds = ServiceLocator.appSettings().getAbsLong("ldap.tds.preferences_cache_duration", 15*60*1000); // default is 15 min
        userPrefs.preferenceTime = new java.util.Date().getTime()+cacheTimeOutInMilliSeconds;
        preferencesCache.put(new Element(userID, userPrefs));
        // The flush writes the entry to the disk store.
        preferencesCache.flush();
        preferencesCache.get(userID);
    }
}
/**
 * Stores the given preference values in the cached preferences of the user
 * and remembers which keys were modified, so they can be merged into
 * preferences read later.
 */

synchronized void setSpecificPreferenceAttributes(String userID, Map<String, Object> prefs){

    // A null map changes nothing, including the record of modified keys.
    if(prefs == null || preferencesCache == null){
        return;
    }

    LdapUserPreferencesInfo userPrefs = null;
    Element element = preferencesCache.get(userID);
    if (element == null) {
        userPrefs = new LdapUserPreferencesInfo();
    } else {
        userPrefs = (LdapUserPreferencesInfo) element.getValue();
    }
    /**
    * Either load, or create new set of modified keys
    */
    Set<String> changesToMakeOnNextTimerTick = usersWithModifiedPrefs.get(userID);
    if(changesToMakeOnNextTimerTick == null){
        changesToMakeOnNextTimerTick = new HashSet<String>();
    }

    // Values are merged into the existing preferences. preferenceTime is left as it was, so
    // freshness does not change.
    for (String key : prefs.keySet()) {
        userPrefs.preferences.put(key, prefs.get(key));
        changesToMakeOnNextTimerTick.add(key);
    }
    preferencesCache.put(new Element(userID, userPrefs));
    preferencesCache.flush();

    /**
    *   Remember these for next timer thread refresh
    */
    usersWithModifiedPrefs.put(userID, changesToMakeOnNextTimerTick);

}

/**
* Merges the locally modified preference values of the user into the given
* preferences.
*/
synchronized boolean mergeCachedAndLdapPreferenceData(String userID, Map<String, Object> fresh){

    // Returns true only when the user has tracked keys and a non-empty cached preference map.
    Set<String> myChanges = usersWithModifiedPrefs.get(userID);
    if(myChanges == null || myChanges.size() == 0){
        return false;
    }

    LdapUserPreferencesInfo userPrefs = null;
    Element element = preferencesCache.get(userID);
    if (element != null) {
        userPrefs = (LdapUserPreferencesInfo) element.getValue();
    }
    if(userPrefs == null || userPrefs.preferences == null || userPrefs.preferences.size() == 0){
        return false;
    }
    /**
    * Put in the ones we manually set
    */
    Map<String, Object> myPrefs = userPrefs.preferences;
    for( String key : myChanges){
        try {
            // Null cached values are skipped. When fresh is null nothing is copied, but true is
            // still returned.
            if (myPrefs.get(key) != null && fresh != null) {
                fresh.put(key, myPrefs.get(key));
            }
        } catch (Exception e) {
            // A failing put ends the merge with false, and keys copied before it stay in fresh.
            return false;
        }

    }
    return true;
}

public boolean isUserPreferenceModified(String userID) {

    Set<String> myChanges = usersWithModifiedPrefs.get(userID);
    if(myChanges == null || myChanges.size() == 0) {
        return false;
    }
    return true;
}

void removeUserFromModifiedPref(String userID){

    // After this, mergeCachedAndLdapPreferenceData returns false for the user until new keys are
    // set.
    usersWithModifiedPrefs.remove(userID);
}

/**
 * This clears both profile and preference data for the user specified
 */
synchronized void clearCacheForAUser(String userID){
    if (profileCache == null) {
        return;
    }

    // Both entries are removed; the record of modified keys is kept.
    profileCache.remove(userID);
    preferencesCache.remove(userID);

    preferencesCache.flush();
}

/**
 * Return the profile information from the cache or <code>null</code> if it
 * does not exist.
 */
private LdapUserProfileInfo getProfileFromCache(String userId) {

    LdapUserProfileInfo profileInfo = null;
    if (profileCache == null) {
        return null;
    }
    Element element = profileCache.get(userId);
    if (element != null) {
        profileInfo = (LdapUserProfileInfo) element.getValue();
    }
    return profileInfo;
}

/**
 * Return a boolean indicating the existence of the user profile in cache.
 */
public boolean doesCacheContainProfileEntry(String userId) {
    // This is also true for users stored with an empty profile.
    return profileCache != null && profileCache.get(userId)!=null;
}

}
