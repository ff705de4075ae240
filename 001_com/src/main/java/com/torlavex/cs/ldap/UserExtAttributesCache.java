/*
 * Caches per-user home page, browse query, assignment and last-viewed data in memory, keyed by
 * user name or by EVERYONE_ELSE for the shared entry. Each attribute is stored with an expiry
 * time, which isCacheFresh compares with the clock. Writes go through the synchronized setter,
 * which updates the in-memory entry and, when LDAP is enabled, also saves that attribute to the
 * LDAP store. Reads take the cached entry, or, on a cache miss with LDAP enabled, rebuild the
 * attribute from the store without caching it. The static map is replaced each time the class is
 * constructed, so a cache instance must exist before the package-level methods run.
 */
package com.torlavex.cs.ldap;

import com.hcl.ds.data.LdapDataService;
import com.hcl.ds.data.UserExtAttributeData;
import com.torlavex.cm.annotations.Version;
import com.torlavex.cs.homepage.BrowsableQueries;
import com.torlavex.cs.homepage.BrowsableQueryAssignments;
import com.torlavex.cs.homepage.HomePageAssignments;
import com.torlavex.cs.homepage.HomePages;
import com.torlavex.cs.homepage.HomePagesFactory;
import com.torlavex.cs.report.LastViewed;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Version("%full_filespec: UserExtAttributesCache.java,10:java:W#1 %")
public class UserExtAttributesCache {
	public static final String SCCS_ID = "@(#) %full_filespec: UserExtAttributesCache.java,10:java:W#1 %";
	
	/**
	 * Keyed by user name or EVERYONE_ELSE; each value holds every attribute type for that key,
	 * created on the first non-null write.
	 */
	private static Map<String,UserExtAttributes> userObjectAttr;
	/**
	 * Keys of the maps built by getUserExtAttribtes and extractData: each attribute has an object
	 * key and a matching timestamp key, and LAST_VIEWED also has a modified-flag key.
	 */
	public static final String SC_BROWSE = "scBrowse";
    public static final String SC_BROWSE_TIMESTAMP = "scBrowseTimeStamp";
    public static final String SC_BROWSE_ASSIGNMENTS = "scBrowseAssignments";
    public static final String SC_BROWSE_ASSIGNMENTS_TIMESTAMP = "scBrowseAssignmentsTimeStamp";
    public static final String SC_HOMEPAGE_ASSIGNMENTS = "scHomePageAssignments";
    public static final String SC_HOMEPAGE_ASSIGNMENTS_TIMESTAMP = "scHomePageAssignmentsTimeStamp";
    public static final String SC_HOMEPAGE = "scHomePage";
    public static final String SC_HOMEPAGE_TIMESTAMP = "scHomePageTimeStamp";
    public static final String SC_LAST_VIEWED = "scLastViewed";
    public static final String SC_LAST_VIEWED_TIMESTAMP = "scLastViewedTimeStamp";
    public static final String SC_LAST_VIEWED_LIST_MODIFIED = "scLastViewedListModified";
    
    /**
     * Constant to be used for loading cache entry for all users.
     */
    public static final String EVERYONE_ELSE = "{Everyone Else}";
    
    public enum AttributeType {
    	HOMEPAGE, HOMEPAGE_ASSIGNMENTS, BROWSE, BROWSE_ASSIGNMENTS, LAST_VIEWED  
    }
    
    /**
     * One slot per AttributeType, each paired with an absolute expiry time in epoch milliseconds,
     * not the time it was loaded.
     */
    static class UserExtAttributes {
    	public HomePages homePages;
    	public long homePageTimeStamp;
    	public HomePageAssignments homePagesAssignments;
    	public long homePageAssignmentsTimeStamp;
    	public BrowsableQueries browsableQueries;
    	public long browsableQueriesTimeStamp;
    	public BrowsableQueryAssignments browsableQueryAssignments;
    	public long browsableQueryAssignmentsTimeStamp;
    	
    	public List<LastViewed> lastViewedList;
    	public long lastViewedTimeStamp;
    	/**
    	 * Used only by LAST_VIEWED and set from the isListUpdated argument of the four-argument
    	 * setter.
    	 */
    	public Boolean isLastViewedListUpdated;
    	
    	public UserExtAttributes() {
    		homePages = new HomePages();
    		// Long.MIN_VALUE lies before any clock time, so with LDAP disabled isCacheFresh
    		// reports the default value as stale.
    		homePageTimeStamp =Long.MIN_VALUE;
    		homePagesAssignments = new HomePageAssignments();
    		homePageAssignmentsTimeStamp = Long.MIN_VALUE;
    		browsableQueries = new BrowsableQueries();
    		browsableQueriesTimeStamp = Long.MIN_VALUE;
    		browsableQueryAssignments = new BrowsableQueryAssignments();
    		lastViewedList = new ArrayList<LastViewed>();
    		lastViewedTimeStamp = Long.MIN_VALUE;
    		isLastViewedListUpdated = false;
    	}
    }
 
    public UserExtAttributesCache () {
		// Assigns the static field, so every instance shares whichever map was created last, and
		// earlier entries are dropped.
		userObjectAttr = new ConcurrentHashMap<String,UserExtAttributes>();
	}
    
    /**
     * Get extension attributes for user. 
     * @param user. Can be EVERYONE_ELSE, to get attribute common for all users
     * @param attrType
     * @return Map containing either deserialized object or object and time stamp
     */
    @SuppressWarnings("unchecked")
	Map<String, Object> getUserExtAttribtes(String user, AttributeType attrType) {
    	// A cached entry always yields a two- or three-key map for the requested type; an empty
    	// map means no entry, and only then is the store consulted.
    	UserExtAttributes extAttributes = userObjectAttr.get(user);
    	
    	Map<String, Object> objectMap = new HashMap<String, Object>();
    	
    	if(extAttributes != null){
        	switch (attrType) {
			case BROWSE:
				objectMap.put(SC_BROWSE, extAttributes.browsableQueries);
				objectMap.put(SC_BROWSE_TIMESTAMP, extAttributes.browsableQueriesTimeStamp);
				break;
			case BROWSE_ASSIGNMENTS:
				objectMap.put(SC_BROWSE_ASSIGNMENTS, extAttributes.browsableQueryAssignments);
				objectMap.put(SC_BROWSE_ASSIGNMENTS_TIMESTAMP, extAttributes.browsableQueryAssignmentsTimeStamp);
				break;
			case HOMEPAGE_ASSIGNMENTS:
				objectMap.put(SC_HOMEPAGE_ASSIGNMENTS, extAttributes.homePagesAssignments);
				objectMap.put(SC_HOMEPAGE_ASSIGNMENTS_TIMESTAMP, extAttributes.homePageAssignmentsTimeStamp);
				break;
			case HOMEPAGE:
				objectMap.put(SC_HOMEPAGE, extAttributes.homePages);
				objectMap.put(SC_HOMEPAGE_TIMESTAMP, extAttributes.homePageTimeStamp);
				break;
			case LAST_VIEWED:
				objectMap.put(SC_LAST_VIEWED, extAttributes.lastViewedList);
				objectMap.put(SC_LAST_VIEWED_TIMESTAMP, extAttributes.lastViewedTimeStamp);
				objectMap.put(SC_LAST_VIEWED_LIST_MODIFIED, extAttributes.isLastViewedListUpdated);
				break;
			default:
				
			}
    	}
    	
    	// With LDAP disabled a cache miss returns an empty map instead of a null.
    	if ((objectMap == null || objectMap.isEmpty()) && PTUtility.getSystemData().isLdapEnabled()) {
			UserExtAttributeData userExtAttributeData = LdapDataService.getInstance().getExtDataFromStore(user);
				
			if(userExtAttributeData != null){
				// The rebuilt data is returned but never written to userObjectAttr, so each miss
				// reads the store again.
				return extractData(userExtAttributeData, attrType);
			}
		} 
    	return objectMap;
    }
    

	/**
	 * Builds fresh objects from the stored serialized form, stamping them with the current time
	 * rather than now plus the cache duration. An exception from any constructor is printed and
	 * whatever was already put is returned, possibly an empty map.
	 */
	public Map<String, Object> extractData(UserExtAttributeData userExtAttributeData, AttributeType attrType) {
		Map<String, Object> objectMap = new HashMap<String, Object>();
		try {
			switch (attrType) {
			case BROWSE:
				objectMap.put(SC_BROWSE,new BrowsableQueries(userExtAttributeData.browsableQueries, new Date().getTime()));
				objectMap.put(SC_BROWSE_TIMESTAMP, new Date().getTime());				
				break;
			case BROWSE_ASSIGNMENTS:
				objectMap.put(SC_BROWSE_ASSIGNMENTS, new BrowsableQueryAssignments(userExtAttributeData.browsableQueryAssignments,new Date().getTime()));
				objectMap.put(SC_BROWSE_ASSIGNMENTS_TIMESTAMP, new Date().getTime());
				break;
			case HOMEPAGE_ASSIGNMENTS:
				objectMap.put(SC_HOMEPAGE_ASSIGNMENTS, new HomePageAssignments(userExtAttributeData.homePagesAssignments,new Date().getTime()));
				objectMap.put(SC_HOMEPAGE_ASSIGNMENTS_TIMESTAMP, new Date().getTime());
				break;
			case HOMEPAGE:
				objectMap.put(SC_HOMEPAGE, new HomePagesFactory(userExtAttributeData.homePages,new Date().getTime()).getHomePages());
				objectMap.put(SC_HOMEPAGE_TIMESTAMP, new Date().getTime());
				break;
			case LAST_VIEWED:
				// The stored list is passed through unchanged, and no SC_LAST_VIEWED_LIST_MODIFIED
				// key is added.
				objectMap.put(SC_LAST_VIEWED, userExtAttributeData.lastViewedList);
				objectMap.put(SC_LAST_VIEWED_TIMESTAMP, new Date().getTime());
				break;
			default:
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objectMap;
	}
    
    /**
     * Add cache entry for user.
     * @param user. Can be EVERYONE_ELSE, to add entry for all user
     * @param object
     * @param attrType
     */
    void setUserExtAttribtes(String user, Object object, AttributeType attrType) {
    	// Passes false, so storing LAST_VIEWED through this overload always resets the modified
    	// flag.
    	setUserExtAttribtes(user, object, attrType, false);
    }
    
    /**
     * Synchronized so that the lookup, update and put of one entry are not interleaved with
     * another writer; readers are not synchronized.
     */
    synchronized void setUserExtAttribtes(String user, Object object, AttributeType attrType, boolean isListUpdated) {
    	UserExtAttributes extAttributes = userObjectAttr.get(user);
    	if(extAttributes == null){
    		// The new entry enters the map only at the put below, so an early return leaves the
    		// cache without it.
    		extAttributes = new UserExtAttributes();
    	}
    	
    	// A null object clears the slot but still gives it a new expiry, so an empty result counts
    	// as fresh; for a user without an entry the cleared object is dropped, and nothing is
    	// written to LDAP.
    	if (object == null) {
			clearAttribute(extAttributes, attrType);
			return;
		}
    	
    	// Defaults to 15 * 60 * 1000 = 900000 ms; a write at clock time 1000000 yields expiry
    	// 1900000.
    	long offsetTime = ServiceLocator.appSettings().getAbsLong("ldap.tds.user_ext_attributes_cache_duration", 15 * 60 * 1000L);
    	switch (attrType) {
		case BROWSE:
			extAttributes.browsableQueries = (BrowsableQueries) object;
			extAttributes.browsableQueriesTimeStamp =  new Date().getTime() + offsetTime;
			break;
		case BROWSE_ASSIGNMENTS:
			extAttributes.browsableQueryAssignments = (BrowsableQueryAssignments) object;
			extAttributes.browsableQueryAssignmentsTimeStamp = new Date().getTime() + offsetTime;
			break;
		case HOMEPAGE_ASSIGNMENTS:
			extAttributes.homePagesAssignments = (HomePageAssignments) object;
			extAttributes.homePageAssignmentsTimeStamp = new Date().getTime() + offsetTime;
			break;
		case HOMEPAGE:
			extAttributes.homePages = (HomePages) object;
			extAttributes.homePageTimeStamp = new Date().getTime() + offsetTime;
			break;
		case LAST_VIEWED:
			extAttributes.lastViewedList = (List<LastViewed>)object;
			extAttributes.lastViewedTimeStamp = new Date().getTime() + offsetTime;
			extAttributes.isLastViewedListUpdated = isListUpdated;
			break;
		default:
			
		}
    	
    	// Stores the entry, which only matters for a newly created one, since an existing entry
    	// was changed in place.
    	userObjectAttr.put(user, extAttributes);
    	
    	if (PTUtility.getSystemData().isLdapEnabled()) {
    		// Only the changed attribute is serialized, so each save carries a single field.
    		UserExtAttributeData userExtAttributeData = formatData(extAttributes, attrType);
			LdapDataService.getInstance().saveExtDataToStore(user, userExtAttributeData);
		}        
    }
    
    /**
     * Fills only the field matching attrType; a serialization exception is printed and the field
     * stays at its default.
     */
    public UserExtAttributeData formatData(UserExtAttributes extAttribute, AttributeType attrType) {
		UserExtAttributeData userExtAttributeData = new UserExtAttributeData();
		
		try {
			switch (attrType) {
			case BROWSE:
				userExtAttributeData.browsableQueries = extAttribute.browsableQueries.toXml();
				break;
			case BROWSE_ASSIGNMENTS:
				userExtAttributeData.browsableQueryAssignments = extAttribute.browsableQueryAssignments.toXml();
				break;
			case HOMEPAGE_ASSIGNMENTS:
				userExtAttributeData.homePagesAssignments = extAttribute.homePagesAssignments.toXml();
				break;
			case HOMEPAGE:
				userExtAttributeData.homePages = extAttribute.homePages.toXml(true);
				break;
			case LAST_VIEWED:
				userExtAttributeData.lastViewedList = extAttribute.lastViewedList;
				break;
			default:
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return userExtAttributeData;
	}
    
    /**
     * Clear UserObject cache.
     */
    void clearCache() {
    	userObjectAttr.clear();
    }
    
    /**
     * Compares an expiry stamp with the clock. With LDAP enabled every stamp counts as fresh,
     * Long.MIN_VALUE included. Otherwise, with expiry 1900000, a check at 1899999 or 1900000 gives
     * true and one at 1900001 gives false.
     */
    public static boolean isCacheFresh(long cacheTimeStamp) {
    	boolean isCacheFresh = false;
    	
		if(PTUtility.getSystemData().isLdapEnabled()){
			return true;
		}
		
		Date date = new Date();
    	long currentDate = date.getTime();
    	
    	if (cacheTimeStamp >= currentDate) {
    		isCacheFresh = true;
		}
    	
		return isCacheFresh;
	}   
    
    /**
     * Sets only the slot's object and expiry; isLastViewedListUpdated keeps its previous value.
     */
    private void clearAttribute(UserExtAttributes extAttributes, AttributeType attrType) {
    	
    	long offsetTime = ServiceLocator.appSettings().getAbsLong("ldap.tds.user_ext_attributes_cache_duration", 15 * 60 * 1000L);
    	
    	switch (attrType) {
		case BROWSE:
			extAttributes.browsableQueries = null;
			extAttributes.browsableQueriesTimeStamp = new Date().getTime() + offsetTime;
			break;
		case BROWSE_ASSIGNMENTS:
			extAttributes.browsableQueryAssignments = null;
			extAttributes.browsableQueryAssignmentsTimeStamp = new Date().getTime() + offsetTime;
			break;
		case HOMEPAGE_ASSIGNMENTS:
			extAttributes.homePagesAssignments = null;
			extAttributes.homePageAssignmentsTimeStamp = new Date().getTime() + offsetTime;
			break;
		case HOMEPAGE:
			extAttributes.homePages = null;
			extAttributes.homePageTimeStamp = new Date().getTime() + offsetTime;
			break;
		case LAST_VIEWED:
			extAttributes.lastViewedList = null;
			extAttributes.lastViewedTimeStamp = new Date().getTime() + offsetTime;
			break;
		default:
			
		}
    	
    }
}
