/*
 * Serves per-user preferences, profiles, home pages, browsable queries, their admin assignments
 * and last-viewed lists through static methods that choose between in-memory caches and the
 * TDSService and Ldap*Mgr back ends. The choice depends on the system's LDAP-enabled flag and on
 * the caller's cache or login flag. Reads consult LdapUserInfoCache or UserExtAttributesCache
 * first and go to the back end on a miss or when a cached entry is no longer fresh. Writes either
 * update only the cache or serialize to XML, write through, and update the cache on success.
 * Deferred last-viewed lists and modified preferences are pushed out later by
 * flushCachedDataToLdapServer. All state is static and shared: the three caches below plus the
 * shared-preferences timestamp held on LdapUserInfoCache.
 */
package com.torlavex.cs.ldap;

import com.torlavex.cm.annotations.Version;
import com.torlavex.cm.jrfc.types.CV;
import com.torlavex.cs.cmapi.CcmApi;
import com.torlavex.cs.cmapi.CcmApiException;
import com.torlavex.cs.config.ConfigEntry;
import com.torlavex.cs.homepage.BrowsableQueries;
import com.torlavex.cs.homepage.BrowsableQueriesAssignment;
import com.torlavex.cs.homepage.BrowsableQueryAssignments;
import com.torlavex.cs.homepage.HomePage;
import com.torlavex.cs.homepage.HomePageAssignment;
import com.torlavex.cs.homepage.HomePageAssignments;
import com.torlavex.cs.homepage.HomePages;
import com.torlavex.cs.homepage.HomePagesFactory;
import com.torlavex.cs.report.LastViewed;
import com.torlavex.cs.user.CentralPreferenceUpgrader;
import com.torlavex.cs.user.DisplayName;
import com.torlavex.cs.user.UserInfo;
import com.torlavex.cs.util.LoginException;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;
import com.torlavex.tds.common.TDSPasswordExpiredException;
import com.torlavex.tds.common.TDSPasswordResetException;
import com.torlavex.tds.engine.ldap.jndi.TDSUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

@Version("%full_filespec: LdapCacheService.java,52:java:W#1 %")

public class LdapCacheService {

	static final Logger log = Logger.getLogger(LdapCacheService.class);

	/**
	 * Shared by every preference and profile method in this class; the shown code assigns it only
	 * here.
	 */
	private static LdapUserInfoCache ldapUserInfoCache = new LdapUserInfoCache();

	/**
	 * Holds home pages, browsable queries, both assignment kinds and last-viewed lists per user,
	 * each selected by an AttributeType.
	 */
	private static final UserExtAttributesCache userExtAttributesCache = new UserExtAttributesCache();

	/**
	 * Filled by getProfileBeans and setTemporaryProfileCache and read by
	 * getUserProfileFromTempCache; no method here removes entries, and the synchronized wrapper
	 * guards single put and get calls.
	 */
	private static final Map<String, Map<String, String>> temporaryProfileCache = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

	/**
	 * Callers receive the shared instance itself, so any change they make is seen by every method
	 * of this class.
	 */
	public static LdapUserInfoCache getLdapUserInfoCache() {
		return ldapUserInfoCache;
	}

	/**
	 * With LDAP enabled only the cache is read, because getUserPreferencesForRead does not fall
	 * back in that mode, and a miss becomes an empty HashMap rather than null. Otherwise the write
	 * path reloads from TDSService, unless usingLoginCme is set or the user is the locally stored
	 * shared-preferences pseudo user; in those cases the cache is read first.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getUserPreferences(String user, boolean usingLoginCme, boolean upgrade) throws NamingException {
		Map<String, Object> temp = null;

		if (PTUtility.getSystemData().isLdapEnabled()) {
			temp = getUserPreferencesForRead(user, upgrade);
			if (temp == null) {
				temp = new HashMap<String, Object>();
			}
			return temp;
		}

        // Example: usingLoginCme false and user "alice" take the write path; "_SHARED_PREFERENCES"
        // with local storage takes the read path whatever usingLoginCme is.
        if (!usingLoginCme
                && !(user.equals("_SHARED_PREFERENCES") && PTUtility.getSystemData()
                        .isSharedPreferencesStoredLocally())) {
			temp = getUserPreferencesForWrite(user, upgrade);
		} else {
			temp = getUserPreferencesForRead(user, upgrade);
		}
		return temp;
	}

	/**
	 * Loads preferences from TDSService, optionally upgrades them, then reconciles them with the
	 * cache. For shared preferences with the outsourcer enabled, a stored timestamp equal to the
	 * one recorded in LdapUserInfoCache lets the cached map be returned without a back-end read.
	 */
	private static Map<String, Object> getUserPreferencesForWrite(String user,
			boolean upgrade) throws NamingException {
		Map<String, Object> temp = null;
		long timeStamp = Long.MIN_VALUE;
		if (ServiceLocator.sharedPreferencesOutsourcer().isEnabled()
				&& "_SHARED_PREFERENCES".equals(user)) {
			String timeStampStr = TDSService.getSharedPreferencesTimeStamp();
			if (timeStampStr != null) {
				// A non-numeric timestamp string makes Long.parseLong throw NumberFormatException,
				// which is not caught here.
				timeStamp = Long.parseLong(timeStampStr);
				// Both conditions are needed: a matching stamp whose cache entry has been cleared
				// still forces a reload.
				if (LdapUserInfoCache.sharedPreferencesTimestamp == timeStamp
						&& ldapUserInfoCache.getPreferences(user) != null)
					return ldapUserInfoCache.getPreferences(user);
			}
		}

		temp = TDSService.getUserPreferences(user);
		// The upgrade runs before the cache merge, so the cache only ever sees the upgraded map.
		if (upgrade) {
			temp = new CentralPreferenceUpgrader(user, temp).upgradePreferences();
		}

		if (ldapUserInfoCache.mergeCachedAndLdapPreferenceData(user, temp)) {
			setUserPreferences(user, temp, true);
		} else {
			ldapUserInfoCache.setPreferences(user, temp);

			if ((ServiceLocator.sharedPreferencesOutsourcer().isEnabled() && "_SHARED_PREFERENCES"
					.equals(user)))
				setSharedPreferencesTimestamp(timeStamp);
		}

		return temp;
	}

	/**
	 * Returns the cached map if present. On a miss it reloads via the write path only when LDAP is
	 * disabled; with LDAP enabled a miss yields null, which getUserPreferences turns into an empty
	 * map.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getUserPreferencesForRead(String user,
			boolean upgrade) throws NamingException {
		Map<String, Object> temp = null;

		temp = ldapUserInfoCache.getPreferences(user);

		if (temp == null && !PTUtility.getSystemData().isLdapEnabled()) {
			temp = getUserPreferencesForWrite(user, upgrade);
		}
		return temp;
	}

	/**
	 * With LDAP disabled, the map is persisted through TDSService when
	 * outsourceSpecificAttributesToDB is set and the user is not locally stored shared
	 * preferences, and the user's modified marker is then cleared. In every mode the cache is
	 * updated last.
	 */
	public static void setUserPreferences(String user,
			Map<String, Object> preference, boolean outsourceSpecificAttributesToDB)
			throws NamingException {
		if (!PTUtility.getSystemData().isLdapEnabled()) {
	        if (outsourceSpecificAttributesToDB
	                && !(user.equals("_SHARED_PREFERENCES") && PTUtility.getSystemData()
	                        .isSharedPreferencesStoredLocally())) {
	            TDSService.setUserPreferences(user, preference);
				ldapUserInfoCache.removeUserFromModifiedPref(user);
			}

	        if (ServiceLocator.sharedPreferencesOutsourcer().isEnabled()
	                && "_SHARED_PREFERENCES".equals(user)) {
	            String timeStamp = String.valueOf(System.currentTimeMillis());
	            TDSService.setSharedPreferencesTimeStamp(timeStamp);
				setSharedPreferencesTimestamp(Long.parseLong(timeStamp));
			}
		}
		ldapUserInfoCache.setPreferences(user, preference);
	}

	/**
	 * With LDAP enabled this only puts the cached map back into the cache and makes no back-end
	 * call. With LDAP disabled it acts only when the cache marks the user as modified: it reloads
	 * from TDSService, merges, and writes through when the merge reports true. A NamingException
	 * is logged and not rethrown, so flushCachedDataToLdapServer still completes.
	 */
	public static void saveCachedUserPreferencesInLdap(String user) {

		try {
			Map<String, Object> prefMap = null;
			if (PTUtility.getSystemData().isLdapEnabled()) {
				prefMap = ldapUserInfoCache.getPreferences(user);
				ldapUserInfoCache.setPreferences(user, prefMap);
			} else if (ldapUserInfoCache.isUserPreferenceModified(user)
			        && !(user.equals("_SHARED_PREFERENCES") && PTUtility.getSystemData().isSharedPreferencesStoredLocally())) {
				prefMap = TDSService.getUserPreferences(user);
				if (ldapUserInfoCache.mergeCachedAndLdapPreferenceData(user, prefMap)) {
					setUserPreferences(user, prefMap, true);
				} else {
					ldapUserInfoCache.setPreferences(user, prefMap);
				}
			}
		} catch (NamingException ne) {
			log.error(ne.getMessage());
		}

	}

	/**
	 * Delegates straight to the cache; this method makes no TDSService call itself.
	 */
	public static void setSpecificUserPreferences(String user,
			Map<String, Object> specificAttributes) throws NamingException {
		ldapUserInfoCache.setSpecificPreferenceAttributes(user,
				specificAttributes);
	}

	/**
	 * Returns a Hashtable in which each profile value appears under its own key, again under its
	 * LDAP alias when the mapping entry has a non-empty alias, and otherwise under key plus "_"
	 * plus database when the user-profile entry has UseDB set. Example: key "user_email" with no
	 * alias, UseDB true and database "db1" gives the entries "user_email" and "user_email_db1".
	 */
	public static Map<String, String> getUserProfileWithLdapMappings(String user, String database,
			boolean usingLoginCme) throws NamingException {

		Map<String, String> temp = new Hashtable<String, String>();
		// LDAP-enabled mode forces the cache lookup regardless of usingLoginCme.
		Map<String, String> ldapProfileCache = getUserProfile(user,
			    PTUtility.getSystemData().isLdapEnabled() ? true : usingLoginCme);
		String profileKey = "";
		Iterator i;
		for (i = ldapProfileCache.keySet().iterator(); i.hasNext();) {
			profileKey = (String) i.next();
			String ldapAliasName = "";
			String userProfileUseDb = "";

			temp.put(profileKey, ldapProfileCache.get(profileKey));

			ConfigEntry ldapconfigEntry = PTUtility
					.getSystemData().GetLdapMappingEntry(profileKey);

			if (ldapconfigEntry != null)
				ldapAliasName = ldapconfigEntry.GetLDAPAlias();
			if ((ldapAliasName != null) && (!ldapAliasName.isEmpty())) {
				temp.put(ldapAliasName, ldapProfileCache.get(profileKey));
			} else {
				ConfigEntry configUserProfileEntry = PTUtility
						.getSystemData().GetUserProfileEntry(profileKey);
				if (configUserProfileEntry != null) {
					if (configUserProfileEntry.GetUseDB())
						userProfileUseDb = profileKey + "_" + database;
					// userProfileUseDb stays "" unless UseDB is set, so this test is what skips
					// the database-suffixed entry.
					if ((userProfileUseDb != null)
							&& (!userProfileUseDb.isEmpty())) {
						temp.put(userProfileUseDb,
								ldapProfileCache.get(profileKey));
					}

				}

			}
		}
		return temp;
	}

	/**
	 * The two preference pseudo users and the database admin get an empty Hashtable without any
	 * lookup. The cache is consulted when LDAP is enabled or usingLoginCme is true. On a miss, or
	 * when the cache was not consulted, and only with LDAP disabled, the profile is loaded from
	 * TDSService and stored in the cache whatever the result. This method never returns null: an
	 * LDAP-enabled cache miss yields an empty table.
	 */
	public static Map<String, String> getUserProfile(String user,
			boolean usingLoginCme) throws NamingException {
		Map<String, String> temp = null;
		Map<String, String> userProfile = null;

		if (user.equals("_SHARED_PREFERENCES")
				|| user.equals("_SYSTEM_PREFERENCES")
				|| user.equals(ServiceLocator.getLocalAdminService()
						.getDatabaseAdmin())) {
			return new Hashtable<String, String>();
		}

	    if (PTUtility.getSystemData().isLdapEnabled() ? true : usingLoginCme) {
			userProfile = ldapUserInfoCache.getProfile(user);
		}
		if (userProfile == null) {
			if (!PTUtility.getSystemData().isLdapEnabled()) {
				temp = TDSService.getUserProfile(user);
				ldapUserInfoCache.setProfile(user, temp);
			}
			if(temp != null) {
				userProfile = temp;
			}
		}

		if (userProfile == null) {
			userProfile = new Hashtable<String, String>();
		}

		return userProfile;
	}

	/**
	 * With LDAP enabled this returns at once and leaves the cache untouched. Otherwise the remote
	 * delete runs under the same outsource and shared-preferences rule as setUserPreferences, and
	 * the user's cache entries are cleared in every remaining case.
	 */
	public static void deletePreferences(String user, boolean outsourceSpecificAttributesToDB) throws NamingException {
		if (PTUtility.getSystemData().isLdapEnabled()) {
			return;
		} else if (outsourceSpecificAttributesToDB && !(user.equals("_SHARED_PREFERENCES")
		        && PTUtility.getSystemData().isSharedPreferencesStoredLocally())) {
			TDSService.deleteAllPreferences(user);
		}
		ldapUserInfoCache.clearCacheForAUser(user);
	}

	/**
	 * Returns the home pages, leaving out the home pages
	 * that belong to a database other than the current
	 * context database.
	 */
    public static HomePages getDBSpecificHomePages(UserInfo ui, boolean isAdminPageFlag, boolean useLdapCache) {
		// LDAP-enabled mode forces the cache path regardless of useLdapCache.
		HomePages homePages = getHomePages(ui, isAdminPageFlag, PTUtility.getSystemData().isLdapEnabled() ? true
				: useLdapCache);
        if (homePages == null) {
            return homePages;
        }
		// Pages with a null or empty database name are kept for every database. Example: with
		// context "db1", pages tagged "db1", "" or null stay and a page tagged "db2" is removed.
		String currentDbName = ui.getContextDatabase();
		List<HomePage> allHomePageList =
			homePages.getHomePages();
		List<HomePage> unSupportedHomePageList = new ArrayList<HomePage>();
		for (HomePage page: allHomePageList) {
			if(page.getDatabaseName() != null && !page.getDatabaseName().equals("") && !page.getDatabaseName().equals(currentDbName)) {
				unSupportedHomePageList.add(page);
			}
		}
		// The pages are removed from the list obtained from homePages, and homePages itself is
		// returned.
		allHomePageList.removeAll(unSupportedHomePageList);
		return homePages;

	}

    /**
     * Admin pages are stored under the "_SYSTEM_PREFERENCES" pseudo user. On the cache path a
     * stale entry is refreshed only when the back-end timestamp differs from the cached object's
     * timestamp, and any back-end exception keeps whatever was cached. A cache miss loads from the
     * back end only when LDAP is disabled, so in LDAP-enabled mode a miss returns null. For
     * non-admin pages the result is merged with the admin-defined pages, and the value returned is
     * always a new HomePages instance or null.
     */
    public static HomePages getHomePages(UserInfo ui, boolean isAdminPageFlag, boolean useLdapCache) {
        // Return from cache if available
        String user = (isAdminPageFlag) ? "_SYSTEM_PREFERENCES" : ui.getUser();
        Map<String, Object> attrCache = null;
		HomePages homePagesObj = null;

		if (PTUtility.getSystemData().isLdapEnabled() ? true : useLdapCache) {
			attrCache = userExtAttributesCache.getUserExtAttribtes(user,
					UserExtAttributesCache.AttributeType.HOMEPAGE);

			// An entry counts as populated only when the map holds exactly its two keys, the
			// object and its timestamp; any other size is handled as a miss.
			if (attrCache.size() == 2) {
				long dateInMillis = (Long) attrCache.get(UserExtAttributesCache.SC_HOMEPAGE_TIMESTAMP);
				Object cached = attrCache.get(UserExtAttributesCache.SC_HOMEPAGE);
				if (cached != null) {
					homePagesObj = (HomePages) cached;
				}
				if (!UserExtAttributesCache.isCacheFresh(dateInMillis)) {
					try {
						// Comparing timestamps first avoids reading the full home-page data when
						// nothing has changed remotely.
						long ldapTS = LdapHomePageMgr.getLdapHomePageTimeStamp(user);
						//Check if data in cache is the latest
						if (homePagesObj == null || homePagesObj.getTimeStamp() != ldapTS) {
							//Get latest data in cache from LDAP
							homePagesObj = LdapHomePageMgr.getLdapHomePages(user);
						}
					} catch (Exception e) {
						// do nothing
					}
					//Update cache
					homePagesObj = homePagesObj == null ? null : new HomePages(homePagesObj);
					// The entry is written back even when it is null or was not reloaded.
					userExtAttributesCache.setUserExtAttribtes(user,
							homePagesObj,
							UserExtAttributesCache.AttributeType.HOMEPAGE);
				}
			} else if (!PTUtility.getSystemData().isLdapEnabled()) {
				try {
					homePagesObj = LdapHomePageMgr.getLdapHomePages(user);
				} catch (Exception e) {
					// do nothing
				}
				homePagesObj = homePagesObj == null ? null : new HomePages(homePagesObj);
				userExtAttributesCache.setUserExtAttribtes(user,
						homePagesObj,
						UserExtAttributesCache.AttributeType.HOMEPAGE);
			}
		} else {
			try {
				homePagesObj = LdapHomePageMgr.getLdapHomePages(user);
			} catch (Exception e) {
				// do nothing
			}
			homePagesObj = homePagesObj == null ? null : new HomePages(homePagesObj);
			userExtAttributesCache.setUserExtAttribtes(user,
					homePagesObj,
					UserExtAttributesCache.AttributeType.HOMEPAGE);
		}
		// Admin pages are returned without merging; user pages get the admin-defined ones merged
		// into a new instance built from the user's pages.
		if (!isAdminPageFlag) {
            homePagesObj = LdapHomePageMgr.mergeUserWithAdminDefined(homePagesObj == null ? null : new HomePages(
                    homePagesObj), ui);
		}
        return homePagesObj == null ? null : new HomePages(homePagesObj);
    }

    /**
     * Parses the XML with the current time as its timestamp and delegates to the object overload.
     * A parse error or any other exception is logged and reported as false.
     */
    public static boolean setHomePages(UserInfo ui, String xml, boolean isAdminPage, boolean usingLoginCME) {
		boolean result = false;
		try {
			if (PTUtility.getSystemData().isLdapEnabled()) {
				usingLoginCME = false; //No LDAP writes
			}
			//updated xml will have latest timestamp
            result = setHomePages(ui, new HomePagesFactory(xml, System.currentTimeMillis()).getHomePages(), isAdminPage,
                    usingLoginCME);
		} catch (Exception e) {
			log.error("Unable to save home page XML to LDAP." + e.getMessage());
		}

		return result;
	}

    /**
     * In LDAP-enabled mode, or when usingLoginCME is false, only the cache is updated, with the
     * new instance hp, and true is returned without any back-end call. Otherwise hp is serialized
     * and written. After a successful write the cache receives an object re-parsed from that XML
     * and stamped with the current time, not hp. On failure false is returned and the cache is
     * left as it was.
     */
    public static boolean setHomePages(UserInfo ui, HomePages homePages, boolean isAdminPage, boolean usingLoginCME) {
		boolean result = false;
        String user = (isAdminPage) ? "_SYSTEM_PREFERENCES" : ui.getUser();
		if (PTUtility.getSystemData().isLdapEnabled()) {
			usingLoginCME = false; //No LDAP writes
		}
		//Clone object before serializing
		HomePages hp = new HomePages(homePages);
		if (!usingLoginCME) {
			userExtAttributesCache.setUserExtAttribtes(user,
					hp,
					UserExtAttributesCache.AttributeType.HOMEPAGE);
			return true;
		}
		try {
			// The admin pseudo user is serialized with toXml(true) and every other user with
			// toXml(false).
			String xml = user.equals("_SYSTEM_PREFERENCES") ? hp.toXml(true) : hp.toXml(false);
			result = LdapHomePageMgr.setLdapHomePages(user, xml);
			if (result) {
				HomePagesFactory hpObjects = new HomePagesFactory(xml,
						System.currentTimeMillis());
				userExtAttributesCache.setUserExtAttribtes(user,
						hpObjects.getHomePages(),
						UserExtAttributesCache.AttributeType.HOMEPAGE);
			}
		} catch (Exception e) {
			log.error("Unable to save home page XML to LDAP." + e.getMessage());
		}

		return result;
	}

	/**
	 * Either the process-admin flag or holding the configured home-page admin role grants admin
	 * rights.
	 */
	public static boolean isHomePageAdmin(UserInfo ui) {
		//Super user check
		String adminRole = PTUtility.getSystemData().getHomePageAdminRole();
		boolean isAdmin = false;
		if (ui.isCrProcessAdmin() || ui.getPrivileges().contains(adminRole)) {
			isAdmin = true;
		}
		return isAdmin;
	}

    /**
     * Follows the same cache-then-timestamp pattern as getHomePages for the single
     * "_SYSTEM_PREFERENCES" entry. Unlike home pages, an LDAP-enabled cache miss still stores a
     * null entry. The result is not wrapped in a new instance, so callers receive the cached
     * object itself.
     */
    public static HomePageAssignments getHomePageAssignments(boolean useLdapCache, boolean cleanAssignments) {
		HomePageAssignments cached = null;
        String user = "_SYSTEM_PREFERENCES"; // Admin stuff
		Map<String, Object> attrCache = null;
		if (PTUtility.getSystemData().isLdapEnabled() ? true : useLdapCache) {
			attrCache = userExtAttributesCache.getUserExtAttribtes(user,
					UserExtAttributesCache.AttributeType.HOMEPAGE_ASSIGNMENTS);
			if (attrCache.size() == 2) {
				long dateInMillis = (Long) attrCache.get(UserExtAttributesCache.SC_HOMEPAGE_ASSIGNMENTS_TIMESTAMP);
				Object object = attrCache.get(UserExtAttributesCache.SC_HOMEPAGE_ASSIGNMENTS);
				if (object != null) {
					cached = (HomePageAssignments) object;
				}
				if (!UserExtAttributesCache.isCacheFresh(dateInMillis)) {
					try {
						long ldapTS = LdapHomePageAssignmentMgr.getLdapHomePageAssignmentsTimeStamp();
						//Check if data in cache is the latest
						if (cached == null || cached.getTimeStamp() != ldapTS) {
							//Get latest data in cache from LDAP
							cached = LdapHomePageAssignmentMgr.getLdapHomePageAssignments();
						}
					} catch (Exception e) {
						// do nothing
					}
					//Update cache
					userExtAttributesCache.setUserExtAttribtes(user,
							cached,
							UserExtAttributesCache.AttributeType.HOMEPAGE_ASSIGNMENTS);
				}
			} else {
				if (!PTUtility.getSystemData().isLdapEnabled()) {
					try {
						cached = LdapHomePageAssignmentMgr.getLdapHomePageAssignments();
					} catch (Exception e) {
						// do nothing
					}
				}
				//Update cache
				userExtAttributesCache.setUserExtAttribtes(user,
						cached,
						UserExtAttributesCache.AttributeType.HOMEPAGE_ASSIGNMENTS);
			}
         } else {
			try {
				cached = LdapHomePageAssignmentMgr.getLdapHomePageAssignments();
			} catch (Exception e) {
				// do nothing
			}
			//Update cache
			userExtAttributesCache.setUserExtAttribtes(user,
					cached,
					UserExtAttributesCache.AttributeType.HOMEPAGE_ASSIGNMENTS);
		}
        // Cleaning builds a new assignments object and writes it back with usingLoginCME true; in
        // LDAP-enabled mode setHomePageAssignments turns that into a cache-only write. The write's
        // boolean result is not checked.
        if (cleanAssignments) {
            cached = cleanUserHomePageAssignments(cached);
			//Attempt to remove missing assignments
			setHomePageAssignments(cached, true);
		}
		return cached;
	}

    /**
     * A user assignment is removed when its name has no cached profile, is not EVERYONE_ELSE and,
     * with LDAP disabled, was not found by the directory lookup in findUsersNotInRDS. With LDAP
     * enabled every uncached name other than EVERYONE_ELSE is removed. Example, LDAP disabled:
     * alice cached, bob uncached but found, carol uncached and not found, plus EVERYONE_ELSE,
     * leaves all but carol.
     */
    private static HomePageAssignments cleanUserHomePageAssignments(HomePageAssignments hpa) {
		List<HomePageAssignment> filtered = new ArrayList<HomePageAssignment>();

		//Collect user assignment
        final List<HomePageAssignment> userAssignments = hpa.getUserAssignments();
		Set<String> userList = new HashSet<String>();
        for (HomePageAssignment userAssignment : userAssignments) {
			if (!ldapUserInfoCache.doesCacheContainProfileEntry(userAssignment.getName())) {
                if (!UserExtAttributesCache.EVERYONE_ELSE.equals(userAssignment.getName())) {
                    userList.add(userAssignment.getName());
                }
			}
        }

		if (!PTUtility.getSystemData().isLdapEnabled())
			userList = findUsersNotInRDS(userList);

		if (!userList.isEmpty()) {
            for (HomePageAssignment hpa2 : userAssignments) {
				if (!userList.contains(hpa2.getName())) {
					filtered.add(hpa2);
				}
			}
		} else {
			// With nothing to remove, the original user list is reused unchanged; group
			// assignments are always carried over untouched.
			filtered = hpa.getUserAssignments();
		}
        // generate new ts for difference detection
        return new HomePageAssignments(filtered, hpa.getGroupAssignments(), System.currentTimeMillis());
    }

	/**
	 * Same write rules as setHomePages, except that the cache receives the caller's assignments
	 * object itself and only XMLStreamException is caught; any other exception propagates.
	 */
	public static boolean setHomePageAssignments(HomePageAssignments assignments, boolean usingLoginCME) {
		boolean result = false;
		if (PTUtility.getSystemData().isLdapEnabled()) {
			usingLoginCME = false;
		}
		String user = "_SYSTEM_PREFERENCES"; // Admin stuff
		if (!usingLoginCME) {
			userExtAttributesCache.setUserExtAttribtes(user,
					assignments,
					UserExtAttributesCache.AttributeType.HOMEPAGE_ASSIGNMENTS);
			return true;
		}
		try {
			//Clone object before serializing
			HomePageAssignments hpaClone = new HomePageAssignments(assignments);
			String xml = hpaClone.toXml();
			result = LdapHomePageAssignmentMgr.setLdapHomePageAssignments(xml);
			if (result) {
				userExtAttributesCache.setUserExtAttribtes(user,
						assignments,
						UserExtAttributesCache.AttributeType.HOMEPAGE_ASSIGNMENTS);
			}
		} catch (XMLStreamException e) {
			log.error("Unable to save homepage assignments XML to LDAP."
					+ e.getMessage());
		}

		return result;
    }

    /**
     * Same caching rules as getHomePages under the browse attribute type. The admin-defined merge
     * runs only for non-admin callers that also pass cleanBrowseQueries.
     */
    public static BrowsableQueries getBrowsableQueries(UserInfo ui, boolean isAdminPageFlag, boolean cleanBrowseQueries,
            boolean useLdapCache) {
        // Return from cache if available
        String user = (isAdminPageFlag) ? "_SYSTEM_PREFERENCES" : ui.getUser();
		Map<String, Object> attrCache = null;
		BrowsableQueries browsQueryObj = null;
		if (PTUtility.getSystemData().isLdapEnabled() ? true : useLdapCache) {
			attrCache = userExtAttributesCache.getUserExtAttribtes(user,
					UserExtAttributesCache.AttributeType.BROWSE);

			if (attrCache.size() == 2) {

				long dateInMillis = (Long) attrCache.get(UserExtAttributesCache.SC_BROWSE_TIMESTAMP);
				Object cached = attrCache.get(UserExtAttributesCache.SC_BROWSE);
				if (cached != null) {
					browsQueryObj = (BrowsableQueries) cached;
				}
				if (!UserExtAttributesCache.isCacheFresh(dateInMillis)) {
					try {
						long ldapTS = LdapBrowsableQueriesMgr.getLdapBrowseTimeStamp(user);
						//Check if data in cache is the latest
						if (browsQueryObj == null || browsQueryObj.getTimeStamp() != ldapTS) {
							//Get latest data in cache from LDAP
							browsQueryObj = LdapBrowsableQueriesMgr.getLdapBrowsableQueries(user);
						}
					} catch (Exception e) {
						// do nothing
					}
					//Update cache
					browsQueryObj = browsQueryObj == null ? null : new BrowsableQueries(browsQueryObj);
					userExtAttributesCache.setUserExtAttribtes(user,
							browsQueryObj,
							UserExtAttributesCache.AttributeType.BROWSE);
				}
			} else if (!PTUtility.getSystemData().isLdapEnabled()) {
				try {
					browsQueryObj = LdapBrowsableQueriesMgr.getLdapBrowsableQueries(user);
				} catch (Exception e) {
					// do nothing
				}
				browsQueryObj = browsQueryObj == null ? null : new BrowsableQueries(browsQueryObj);
				userExtAttributesCache.setUserExtAttribtes(user,
						browsQueryObj,
						UserExtAttributesCache.AttributeType.BROWSE);
			}

		} else {
			try {
				browsQueryObj = LdapBrowsableQueriesMgr.getLdapBrowsableQueries(user);
			} catch (Exception e) {
				// do nothing
			}
			browsQueryObj = browsQueryObj == null ? null : new BrowsableQueries(browsQueryObj);
			userExtAttributesCache.setUserExtAttribtes(user,
					browsQueryObj,
					UserExtAttributesCache.AttributeType.BROWSE);
		}
		// Without cleanBrowseQueries the user's own queries are returned unmerged.
		if (!isAdminPageFlag && cleanBrowseQueries) {
			browsQueryObj = LdapBrowsableQueriesMgr.mergeUserWithAdminDefined(
					browsQueryObj == null ? null : new BrowsableQueries(browsQueryObj), ui);
		}
		return browsQueryObj == null ? null : new BrowsableQueries(browsQueryObj);
	}

    /**
     * Parses the XML with the current time as its timestamp and delegates; a parse error is logged
     * and reported as false.
     */
    public static boolean setBrowsableQueries(UserInfo ui, String xml, boolean isAdminPage, boolean usingLoginCME) {
		boolean result = false;
		try {
			//updated xml will have latest timestamp
            result = setBrowsableQueries(ui, new BrowsableQueries(xml, System.currentTimeMillis()), isAdminPage,
                    usingLoginCME);
		} catch (Exception e) {
			log.error("Unable to save home page XML to LDAP." + e.getMessage());
		}

		return result;
	}

    /**
     * Same rules as setHomePages, except that the cache receives the caller's object itself and,
     * after a successful write, that same object rather than one re-parsed from the XML.
     */
    public static boolean setBrowsableQueries(UserInfo ui, BrowsableQueries browsQueryObj, boolean isAdminPage,
            boolean usingLoginCME) {
		boolean result = false;
        String user = (isAdminPage) ? "_SYSTEM_PREFERENCES" : ui.getUser();
		if (PTUtility.getSystemData().isLdapEnabled()) {
			usingLoginCME = false; //No LDAP writes
		}
		if (!usingLoginCME) {
			userExtAttributesCache.setUserExtAttribtes(user,
					browsQueryObj,
					UserExtAttributesCache.AttributeType.BROWSE);
			return true;
		}
		try {
			//Clone object before serializing
			BrowsableQueries bqClone = new BrowsableQueries(browsQueryObj);
			String xml = bqClone.toXml();
			result = LdapBrowsableQueriesMgr.setLdapBrowsableQueries(user, xml);
			if (result) {
				userExtAttributesCache.setUserExtAttribtes(user,
						browsQueryObj,
						UserExtAttributesCache.AttributeType.BROWSE);
			}
		} catch (XMLStreamException e) {
			log.error("Unable to save Browsable queries XML to LDAP."
					+ e.getMessage());
		}

		return result;
	}

	/**
	 * Same pattern as getHomePageAssignments for the browse attribute type. An LDAP-enabled cache
	 * miss stores nothing here. The last branch is reached only with LDAP disabled, because
	 * LDAP-enabled mode always takes the cache path.
	 */
	public static BrowsableQueryAssignments getBrowsableQueryAssignments(boolean useLdapCache, boolean cleanAssignments) {
		BrowsableQueryAssignments cached = null;
		String user = "_SYSTEM_PREFERENCES"; // Admin stuff
		Map<String, Object> attrCache = null;
		if (PTUtility.getSystemData().isLdapEnabled() ? true : useLdapCache) {
			attrCache = userExtAttributesCache.getUserExtAttribtes(user,
					UserExtAttributesCache.AttributeType.BROWSE_ASSIGNMENTS);
			if (attrCache.size() == 2) {
				long dateInMillis = (Long) attrCache.get(UserExtAttributesCache.SC_BROWSE_ASSIGNMENTS_TIMESTAMP);
				Object cache = attrCache.get(UserExtAttributesCache.SC_BROWSE_ASSIGNMENTS);
				if (cache != null) {
					cached = (BrowsableQueryAssignments) cache;
				}
				if (!UserExtAttributesCache.isCacheFresh(dateInMillis)) {
					try {
						long ldapTS = LdapBrowsableQueryAssignmentMgr.getLdapBrowsableQueryAssignmentsTimeStamp();
						//Check if data in cache is the latest
						if (cached == null || cached.getTimeStamp() != ldapTS) {
							//Get latest data in cache from LDAP
							cached = LdapBrowsableQueryAssignmentMgr.getLdapBrowsableQueryAssignments();
						}
					} catch (Exception e) {
						// do nothing
					}
					//Update cache
					userExtAttributesCache.setUserExtAttribtes(user,
							cached,
							UserExtAttributesCache.AttributeType.BROWSE_ASSIGNMENTS);
				}
			} else if (!PTUtility.getSystemData().isLdapEnabled()) {
				try {
					cached = LdapBrowsableQueryAssignmentMgr.getLdapBrowsableQueryAssignments();
				} catch (Exception e) {
					// do nothing
				}
				//Update cache
				userExtAttributesCache.setUserExtAttribtes(user,
						cached,
						UserExtAttributesCache.AttributeType.BROWSE_ASSIGNMENTS);
			}
		} else if (!PTUtility.getSystemData().isLdapEnabled()) {
			try {
				cached = LdapBrowsableQueryAssignmentMgr.getLdapBrowsableQueryAssignments();
			} catch (Exception e) {
				// do nothing
			}
			//Update cache
			userExtAttributesCache.setUserExtAttribtes(user,
					cached,
					UserExtAttributesCache.AttributeType.BROWSE_ASSIGNMENTS);
		}

		// As with home-page assignments, the cleaned object is written back and the write's result
		// is ignored.
		if (cleanAssignments) {
			cached = cleanUserBrowsableQueryAssignments(cached);
			//Attempt to remove missing assignments
			setBrowsableQueryAssignments(cached, true);
		}
		return cached;
	}

	/**
	 * Same removal rule and the same fresh current-time timestamp as cleanUserHomePageAssignments,
	 * applied to browsable query assignments.
	 */
	private static BrowsableQueryAssignments cleanUserBrowsableQueryAssignments(BrowsableQueryAssignments bqa) {
		List<BrowsableQueriesAssignment> filtered = new ArrayList<BrowsableQueriesAssignment>();

		//Collect user assignment
		final List<BrowsableQueriesAssignment> userAssignments = bqa.getUserAssignments();
		Set<String> userList = new HashSet<String>();
		for (BrowsableQueriesAssignment userAssignment : userAssignments) {
			if (!ldapUserInfoCache.doesCacheContainProfileEntry(userAssignment.getName())) {
				if (!UserExtAttributesCache.EVERYONE_ELSE.equals(userAssignment.getName())) {
					userList.add(userAssignment.getName());
				}
			}
		}
		if (!PTUtility.getSystemData().isLdapEnabled())
			userList = findUsersNotInRDS(userList);

		if (!userList.isEmpty()) {
			for (BrowsableQueriesAssignment bqa2 : userAssignments) {
				if (!userList.contains(bqa2.getName())) {
					filtered.add(bqa2);
				}
			}
		} else {
			filtered = bqa.getUserAssignments();
		}
		// generate new ts for difference detection
		return new BrowsableQueryAssignments(filtered, bqa.getGroupAssignments(),System.currentTimeMillis());
	}

	/**
	 * On a successful write the cache receives the caller's assignments object itself; only
	 * XMLStreamException is caught.
	 */
	public static boolean setBrowsableQueryAssignments(BrowsableQueryAssignments assignments, boolean usingLoginCME) {
		boolean result = false;
		if (PTUtility.getSystemData().isLdapEnabled()) {
			usingLoginCME = false;
		}
		String user = "_SYSTEM_PREFERENCES"; // Admin
		// stuff
		if (!usingLoginCME) {
			userExtAttributesCache.setUserExtAttribtes(user,
					assignments,
					UserExtAttributesCache.AttributeType.BROWSE_ASSIGNMENTS);
			return true;
		}
		try {
			//Clone object before serializing
			BrowsableQueryAssignments bqaClone = new BrowsableQueryAssignments(assignments);
			String xml = bqaClone.toXml();
			result = LdapBrowsableQueryAssignmentMgr.setLdapBrowsableQueryAssignments(xml);
			if (result) {
				userExtAttributesCache.setUserExtAttribtes(user,
						assignments,
						UserExtAttributesCache.AttributeType.BROWSE_ASSIGNMENTS);
			}
		} catch (XMLStreamException e) {
			log.error("Unable to save Browsable Query Assignments XML to LDAP."
					+ e.getMessage());
		}

		return result;
	}

	/**
	 * Removes from the given set every name that a batched directory query returns, and returns
	 * that same set. A batch that fails with NamingException is logged, and its names stay in the
	 * set, so they count as missing.
	 */
	@SuppressWarnings("unchecked")
	private static Set<String> findUsersNotInRDS(Set<String> userList) {
		if (!userList.isEmpty()) {
			List<String> userListList = new ArrayList<String>(userList);
			for (String q : getQueries(userListList)) {
				List<TDSUser> tdsUsers = null;
				try {
					tdsUsers = TDSService.getLdapUsers(q);
					for (TDSUser user : tdsUsers) {
						String userName = user.getAttrIdVal("tdsSYNERGYUserName");
						userList.remove(userName);
					}
				} catch (NamingException e) {
					log.info("Failed to retrieve user profile information." + e.getMessage());
				}

			}
		}
		return userList;
	}

	/**
	 * Last-viewed lists are flushed before preferences; each step deals with its own errors, so
	 * the second step runs even when the first one logs a failure.
	 */
	public static void flushCachedDataToLdapServer(UserInfo ui) {
		addLastViewedListToLDAP(ui);
		saveCachedUserPreferencesInLdap(ui.getUser());
	}

	/**
	 * The cached entry holds three values: the list, a modified flag and a timestamp. A stale
	 * entry is reloaded only when it is not marked modified, so unsaved local additions are never
	 * replaced by back-end data. Reloaded or first-loaded lists are cached with the modified flag
	 * cleared. In LDAP-enabled mode a cache miss returns null.
	 */
	@SuppressWarnings("unchecked")
	public static List<LastViewed> getLastViewedList(UserInfo ui, boolean usingLoginCME) {
		Map<String, Object> attrCache = null;
        String user = ui.getUser();
		List<LastViewed> cached = null;
		if (PTUtility.getSystemData().isLdapEnabled() ? true : usingLoginCME) {
			attrCache = userExtAttributesCache.getUserExtAttribtes(user,
					UserExtAttributesCache.AttributeType.LAST_VIEWED);
			if (attrCache.size() == 3) {
				Object cache = attrCache.get(UserExtAttributesCache.SC_LAST_VIEWED);
				if (cache != null) {
					cached = (List<LastViewed>) cache;
				}
				if (!(Boolean) attrCache.get(UserExtAttributesCache.SC_LAST_VIEWED_LIST_MODIFIED)
						&& !UserExtAttributesCache.isCacheFresh((Long) attrCache.get(UserExtAttributesCache.SC_LAST_VIEWED_TIMESTAMP))) {
					try {
						//Get latest data in cache from LDAP
						cached = LdapLastViewedMgr.getLdapLastViewed(user);
					} catch (Exception e) {
						// do nothing
					}
					//Update cache
					userExtAttributesCache.setUserExtAttribtes(user,
							cached,
							UserExtAttributesCache.AttributeType.LAST_VIEWED,
							false);
				}
			} else if (!PTUtility.getSystemData().isLdapEnabled()) {
				try {
					//Get latest data in cache from LDAP
					cached = LdapLastViewedMgr.getLdapLastViewed(user);
				} catch (Exception e) {
					// do nothing
				}
				//Update cache
				userExtAttributesCache.setUserExtAttribtes(user,
						cached,
						UserExtAttributesCache.AttributeType.LAST_VIEWED,
						false);
			}
		} else if (!PTUtility.getSystemData().isLdapEnabled()) {
			try {
				//Get latest data in cache from LDAP
				cached = LdapLastViewedMgr.getLdapLastViewed(user);
			} catch (Exception e) {
				// do nothing
			}
			//Update cache
			userExtAttributesCache.setUserExtAttribtes(user,
					cached,
					UserExtAttributesCache.AttributeType.LAST_VIEWED,
					false);
		}
		return cached;
	}

	@SuppressWarnings("unchecked")
	public static void addLastViewedListToLDAP(UserInfo ui) {
		String user = ui.getUser();
		Map<String, Object> attrCache = userExtAttributesCache.getUserExtAttribtes(user,
				UserExtAttributesCache.AttributeType.LAST_VIEWED);

		if (attrCache.size() == 3) {
			if ((Boolean) attrCache.get(UserExtAttributesCache.SC_LAST_VIEWED_LIST_MODIFIED)) {
				Object cached = attrCache.get(UserExtAttributesCache.SC_LAST_VIEWED);
				if (cached != null) {
					List<LastViewed> cacheObj = (List<LastViewed>) cached;
					//Attempt to write to LDAP finally
					setLastViewedList(new ArrayList<LastViewed>(cacheObj),
							ui,
							true);
				}
			}
		}
	}

	/**
	 * The write-through branch serializes a new list built from the argument, writes it, and then
	 * caches it with the modified flag cleared; an XMLStreamException is only logged. The other
	 * branch caches it with the flag set, so a later addLastViewedListToLDAP picks it up.
	 */
	private static void setLastViewedList(List<LastViewed> cacheList, UserInfo ui, boolean usingLoginCME) {
		String user = ui.getUser();
		List<LastViewed> copy = new ArrayList<LastViewed>(cacheList);
		if (PTUtility.getSystemData().isLdapEnabled() ? false : usingLoginCME) {
			try {
				LdapLastViewedMgr.setLdapLastViewed(user,
						LdapLastViewedMgr.toXml(copy));
			} catch (XMLStreamException e) {
				log.error("Failed to add last viewed list to ldap " + e);
			}
			//Now update cache
			userExtAttributesCache.setUserExtAttribtes(user,
					copy,
					UserExtAttributesCache.AttributeType.LAST_VIEWED,
					false);
		} else {
			userExtAttributesCache.setUserExtAttribtes(user,
					copy,
					UserExtAttributesCache.AttributeType.LAST_VIEWED,
					true);
		}
	}

	/**
	 * Returns the CR ids of the first entry whose database path equals ui.getDatabase(), or null
	 * when there is no list or no match.
	 */
	public static CV[] getLastViewedCrCvidList(String user, boolean useLdapCache) throws CcmApiException {
		UserInfo ui = new CcmApi().GetActiveUserInfo(user);
		List<LastViewed> lastViewedList = getLastViewedList(ui, useLdapCache);
		CV[] cvids = null;
		if (lastViewedList != null) {
			for (int i = 0; i < lastViewedList.size(); i++) {
				LastViewed lv = lastViewedList.get(i);
				if (lv.getDatabasePath().equals(ui.getDatabase())) {
					cvids = lv.getCrCvids();
					break;
				}
			}
		}
		return cvids;
	}

	/**
	 * Matches on ui.getContextDatabase(), not on getDatabase() as the CR variant does; null when
	 * nothing matches.
	 */
	public static CV[] getLastViewedTaskCvidList(String user, boolean useLdapCache) throws CcmApiException {
		UserInfo ui = new CcmApi().GetActiveUserInfo(user);
		List<LastViewed> lastViewedList = getLastViewedList(ui, useLdapCache);
		CV[] cvids = null;
		if (lastViewedList != null) {
			for (int i = 0; i < lastViewedList.size(); i++) {
				LastViewed lv = lastViewedList.get(i);
				if (lv.getDatabasePath().equals(ui.getContextDatabase())) {
					cvids = lv.getTaskCvids();
					break;
				}
			}
		}
		return cvids;
	}

	/**
	 * Always reads through the cache, then appends the id to the entry for ui.getDatabase() or
	 * adds a new entry of list type 0. The result is stored cache-only with the modified flag set.
	 * Example: with no list cached, a new one-element list holding a LastViewed for the user's
	 * database is stored.
	 */
	public static void addLastViewedCRCvid(String user, int crCvid) throws CcmApiException {
		UserInfo ui = new CcmApi().GetActiveUserInfo(user);
		List<LastViewed> lastViewedList = getLastViewedList(ui, true);
		LastViewed lv = null;
		if (lastViewedList != null) {
			for (int i = 0; i < lastViewedList.size(); i++) {
				LastViewed lastViewed = lastViewedList.get(i);
				if (lastViewed.getDatabasePath().equals(ui.getDatabase())) {
					lv = lastViewed;
					break;
				}
			}
		} else {
			lastViewedList = new ArrayList<LastViewed>();
		}
		if (lv == null) {
			// list type 0: CR list
			lv = new LastViewed(ui.getDatabase(), crCvid, 0);
			lastViewedList.add(lv);
		} else
			lv.addCrCvid(crCvid);
		setLastViewedList(lastViewedList, ui, false);
	}

	/**
	 * Same as addLastViewedCRCvid, but the entry is keyed by the contextDb argument and new
	 * entries use list type 1.
	 */
	public static void addLastViewedTaskCvid(String user, int taskCvid, String contextDb) throws CcmApiException {
		UserInfo ui = new CcmApi().GetActiveUserInfo(user);
		List<LastViewed> lastViewedList = getLastViewedList(ui, true);
		LastViewed lv = null;
		if (lastViewedList != null) {
			for (int i = 0; i < lastViewedList.size(); i++) {
				LastViewed lastViewed = lastViewedList.get(i);
				if (lastViewed.getDatabasePath().equals(contextDb)) {
					lv = lastViewed;
					break;
				}
			}
		} else {
			lastViewedList = new ArrayList<LastViewed>();
		}
		if (lv == null) {
			// list type 1: task list
			lv = new LastViewed(contextDb, taskCvid, 1);
			lastViewedList.add(lv);
		} else
			lv.addTaskCvid(taskCvid);
		setLastViewedList(lastViewedList, ui, false);
	}

	/**
	 * The profile comes from getUserProfile with usingLoginCme true, so the cache is tried before
	 * TDSService. Pseudo users get an empty profile and are formatted with null names. On
	 * NamingException the plain user ID is returned.
	 */
	public static String getUserDisplayName(String user) {
		String userNameFormat = PTUtility.getSystemData().getUserNameFormat();
		String displayName = user;
		Map<String, String> userProfile = null;
		try {
			// The user ID format and the database admin keep the plain user ID
			if (userNameFormat.equals(LdapUserInfoCache.USERID)
			        || user.equals(ServiceLocator.getLocalAdminService().getDatabaseAdmin())) {
				return user;
			}

			// Get from cached data
			userProfile = getUserProfile(user, true);
			displayName = constructDisplayNameFromProfile(user, userProfile);

		} catch (NamingException ne) {
			log.error("Failed to retrieve username cache information.", ne);
		}
		return displayName;
	}

	/**
	 * Uses only the cached profile and never contacts the back end; a user without a cached
	 * profile gets the plain user ID.
	 */
	public static String getUserDisplayNameFromCache(String user) {
		String userNameFormat = PTUtility.getSystemData().getUserNameFormat();
		Map<String, String> userProfile = null;

		// The user ID format, the database admin and the preference
		// pseudo users keep the plain user ID
        if (LdapUserInfoCache.USERID.equals(userNameFormat) || user.equals(ServiceLocator.getLocalAdminService().getDatabaseAdmin())
		        || user.equals("_SHARED_PREFERENCES")
		        || user.equals("_SYSTEM_PREFERENCES")) {
			return user;
		}

		// Get from cached data
		userProfile = ldapUserInfoCache.getProfile(user);
		return constructDisplayNameFromProfile(user, userProfile);
	}

	/**
	 * Users whose names appear in conditionalMask are left out of the result.
	 */
	public static List<ProfileBean> getLdapUsersProfileBeans(String searchElement, List<String> conditionalMask)
			            throws NamingException {
		List<TDSUser> users = TDSService.getLdapUsers(searchElement);
		return getProfileBeans(users, conditionalMask);
		    }

	/**
	 * Runs one directory query per batch from getQueries; a failing batch is logged and skipped,
	 * so the result may be partial.
	 */
	public static List<ProfileBean> getLdapUsersProfileBeans(List<String> searchElementList) {
		List<ProfileBean> profileList = new ArrayList<ProfileBean>();
		List<String> queryList = getQueries(searchElementList);
		for (String query : queryList) {
			List<TDSUser> users;
			try {
	            users = TDSService.getLdapUsers(query);
	            profileList.addAll(getProfileBeans(users, Collections.<String> emptyList()));
            } catch (NamingException e) {
				log.info("Failed to retrieve user profile information." + e.getMessage());
			}
		}

		// getProfileBeans sorts each batch on its own, so this sort orders the combined batches by
		// display name.
		Collections.sort(profileList, new Comparator<ProfileBean>() {

			@Override
			public int compare(ProfileBean pb1, ProfileBean pb2) {
				return pb1.getDisplayName().compareTo(pb2.getDisplayName());
			}
		});
		return profileList;
	}

	/**
	 * Group members are filtered by the same mask rule as the other profile-bean lookups.
	 */
	public static List<ProfileBean> getLdapGroupMembersProfileBeans(String dn, List<String> filter, boolean useCache)
			throws NamingException {
		return getProfileBeans(TDSService.getLdapGroupMembers(dn, useCache),
				filter);
	}

    /**
     * Skips users whose name is masked, empty or null. Each remaining user's profile map goes into
     * temporaryProfileCache even when createUserProfile yields no bean. The beans are sorted by
     * display name.
     */
    private static List<ProfileBean> getProfileBeans(List<TDSUser> users, List<String> conditionalMask)
            throws NamingException {
		List<ProfileBean> profiles = new ArrayList<ProfileBean>();
		for (TDSUser user : users) {
			String userName = user.getAttrIdVal("tdsSYNERGYUserName");
			if (!conditionalMask.contains(userName) && !"".equals(userName) && userName != null) {
				ProfileBean profileBean = TDSService.createUserProfile(user);
		    if (profileBean != null) {
		        profiles.add(profileBean);
		    }
				temporaryProfileCache.put(userName, TDSService.getUserProfileMap(user));
		}
		}
		Collections.sort(profiles, new Comparator<ProfileBean>() {

			@Override
			public int compare(ProfileBean pb1, ProfileBean pb2) {
				return pb1.getDisplayName().compareTo(pb2.getDisplayName());
			}
		});
		return profiles;
	}

	/**
	 * Entries stay until replaced by a later put for the same user ID.
	 */
	public static void setTemporaryProfileCache(String userId, Map<String, String> userProfile) {
		temporaryProfileCache.put(userId, userProfile);
	}

    /**
     * Each call copies the temporary entry, even a null one, into the main profile cache before
     * returning it.
     */
    public static Map<String, String> getUserProfileFromTempCache(String userId) {
		Map<String, String> profileMap = temporaryProfileCache.get(userId);
		ldapUserInfoCache.setProfile(userId, profileMap);
		return profileMap;
	}

	/**
	 * Reads preferences with usingLoginCme true and no upgrade, so with LDAP disabled the cache is
	 * tried first. The value is treated as a String, and a missing value becomes "".
	 */
	@SuppressWarnings("unchecked")
	public static String getReadSecurityValue(String userName) throws NamingException {
		final String READ_SEC_VAL = "user_read_security_value";
        String result = ((Map<String, String>) (Map<String, ?>) getUserPreferences(userName, true, false)).get(READ_SEC_VAL);
        return (result == null ? "" : result);
    }

	public static TDSUser authenticateUser(String userName, String encryptedPassword) throws LoginException {
		return TDSService.authenticateUser(userName,encryptedPassword);
    }

    /**
     * A failure to read the profile is logged and does not fail the login; the authenticated user
     * is still returned.
     */
    public static TDSUser authenticateAppUser(String userName) throws TDSPasswordExpiredException,
            TDSPasswordResetException, TdsAuthenticationException {
		TDSUser userRep = TDSService.authenticateAppUser(userName);
		try {
			ldapUserInfoCache.setProfile(userName, TDSService.getUserProfileMap(userRep));
		} catch (NamingException e) {
			log.info("Failed to retrieve user profile information." + e.getMessage());
		}
		return userRep;
    }

	/**
	 * Builds one filter string on the tdsSYNERGYUserName attribute per sub-list produced by
	 * TDSService.slice, with the batch size taken from ldap.query_users_size (default 100).
	 */
	public static List<String> getQueries(List<String> userList) {
		List<String> filter = new ArrayList<String>();
		int maxUsersPerQuery = ServiceLocator.appSettings().getInteger("ldap.query_users_size", 100);
		List<List<String>> userListsList = TDSService.slice(userList,maxUsersPerQuery);
		for (List<String> usersSubList : userListsList) {
			String query = TDSService.buildFilterForSynergyUsers(usersSubList, "tdsSYNERGYUserName");
			filter.add(query);
		}
		return filter;
	}

	/**
	 * Resolves each name from the cached profile when there is one. For uncached names it
	 * bulk-loads every directory user once, when many names remain, or queues the name for batched
	 * queries. The database admin is skipped and gets no entry. Any NamingException discards
	 * partial results and returns an immutable empty list.
	 */
	@SuppressWarnings("unchecked")
    public static List<DisplayName> getUsersDisplayNames(List<String> userList) {
		List<DisplayName> result = new ArrayList<DisplayName>();
		List<String> queryList = new ArrayList<String>();
		int maxUsersPerQuery = ServiceLocator.appSettings().getInteger("ldap.query_users_size", 100);

		try {
			// Cached list of profiles
			Map<String, Map<String, String>> qResult = null;

			for (String currUser : userList) {
				// Do not lookup System Administrator
				if (currUser.equals(ServiceLocator.getLocalAdminService().getDatabaseAdmin()))
					continue;

				if (ldapUserInfoCache.doesCacheContainProfileEntry(currUser)) {

                    Map<String, String> cachedProfile = ldapUserInfoCache.getProfile(currUser);
					DisplayName displayName = new DisplayName(constructDisplayNameFromProfile(currUser, cachedProfile),
                            currUser);
					result.add(displayName);
					continue;
				}

				// Number of remaining elements to constuct query string
				int remianingUser = userList.size() - result.size() - 1;
				if (remianingUser > maxUsersPerQuery) {
					// Populate LDAP profile map once
					if (qResult == null) {
						// The wildcard search loads every user once per call; later names reuse
						// qResult.
						String searchElement = "tdsSYNERGYUserName=*";
						List<TDSUser> users = TDSService.getLdapUsers(searchElement);

						// Build user profile map from user attributes
						qResult = TDSService.getLdapUsersProfilesMap(users);
					}

					// Found profile for user
					if (qResult.containsKey(currUser)) {

						// A key present with a null profile still gets an entry, with the plain
						// user ID as its display name.
						Map<String, String> userProfile = qResult.get(currUser);
						if (userProfile != null) {
							// setting cache, because this is where all preferences are getting it.
							ldapUserInfoCache.setProfile(currUser, userProfile);
						}

						DisplayName displayName = new DisplayName(constructDisplayNameFromProfile(currUser, userProfile),
                                currUser);
						result.add(displayName);
						continue;
					}
					// If profile not in LDAP.
					queryList.add(currUser);
				} else {
					queryList.add(currUser);
				}
			}

			if (!queryList.isEmpty()) {
				constructQueriesToFetchDisplayNames(queryList, result);
            }
            return result;
		} catch (NamingException e) {
			log.info("Failed to retrieve user profile information." + e.getMessage());
			return Collections.<DisplayName> emptyList();
		}
	}

	/**
	 * Appends to the caller's result list. Every non-empty queued name gets an entry, with the
	 * plain user ID as the display name when the directory returned no profile. A NamingException
	 * propagates and aborts the remaining batches.
	 */
	@SuppressWarnings("unchecked")
	public static void constructQueriesToFetchDisplayNames(List<String> queryList, List<DisplayName> result)
			            throws NamingException {
		int maxUsersPerQuery;
		List<List<String>> userListsList;
		maxUsersPerQuery = ServiceLocator.appSettings().getInteger("ldap.query_users_size", 100);
		userListsList = TDSService.slice(queryList,maxUsersPerQuery);
		for (List<String> currQueryList : userListsList) {
			String query = TDSService.buildFilterForSynergyUsers(currQueryList, "tdsSYNERGYUserName");
			List<TDSUser> queryUsers = TDSService.getLdapUsers(query);
			Map<String, Map<String, String>> currQResult = TDSService.getLdapUsersProfilesMap(queryUsers);
			for (String username : currQueryList) {
				if (username != null && !username.equals("")) {
					Map<String, String> userProfile = currQResult.get(username);
					if (userProfile != null) {
						// setting cache, because this is where all preferences are getting it.
						ldapUserInfoCache.setProfile(username, userProfile);
					}
					DisplayName displayName = new DisplayName(constructDisplayNameFromProfile(username, userProfile),
							username);
					result.add(displayName);
				}
			}
		}
	}

    /**
     * With a profile, the configured format is applied to the first and last names, either of
     * which may be null; without one, the user name is returned as is.
     */
    private static String constructDisplayNameFromProfile(String userName, Map<String, String> userProfile) {
		String firstName = null;
		String lastName = null;
		String displayName;
		if (userProfile != null) {
			firstName = userProfile.get("user_first_name");
			lastName = userProfile.get("user_last_name");
			String userNameFormat = PTUtility.getSystemData().getUserNameFormat();
	        displayName = DisplayName.formatDisplayName(userNameFormat, userName, firstName, lastName);
		} else {
			displayName = userName;
		}
		return displayName;
	}

	/**
	 * The value lives in a static field of LdapUserInfoCache, so it is shared by every caller in
	 * the process.
	 */
	public static long getSharedPreferencesTimestamp() {
		return LdapUserInfoCache.sharedPreferencesTimestamp;
	}

	/**
	 * Called after shared preferences are loaded or stored, so that getUserPreferencesForWrite can
	 * compare it with the remote timestamp.
	 */
	private static void setSharedPreferencesTimestamp(
			long sharedPreferencesTimestamp) {
		LdapUserInfoCache.sharedPreferencesTimestamp = sharedPreferencesTimestamp;
	}

}
