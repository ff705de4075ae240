package com.hcl.ds.data;

import java.io.File;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.log4j.Logger;

/**
 * Implementation of Ldap change data Service.
 */
public class LdapDataService
{

    /**
     * Logger.
     */
    private static final Logger log = Logger.getLogger(LdapDataService.class);

    /**
     * Cache manager reference for data management.
     */
    private static CacheManager dataMgr;

    /**
     * Data service reference.
     */

    private static LdapDataService dataService;

    /**
     * Initializes the data service.
     */
    public static void init()
    {

        // Create the data service.
        dataService = new LdapDataService();

        // Log initialization of data service.
        log.info("User preference Data Store services initialised.");

    }

    /**
     * Constructor of LdapDataService.
     */
    private LdapDataService()
    {

        // Initialize data store manager with configuration file.
        dataMgr = new CacheManager(LdapdataServiceConstants.getDataStoreConfigFileName());

        // Log initialization of cache manager.
        log.info("User preference Data Store manager created");

    }

    /**
     * 
     * @return the instance of LdapDataService.
     */
    public static synchronized LdapDataService getInstance()
    {

        // The constructor sets the static dataMgr, so every store accessor depends on this lazy
        // init having run once.
        if (dataService == null)
        {
            init();
        }

        return dataService;

    }

    /**
     * Returns user preference data store.
     * 
     * @return User preference data store.
     */
    public Cache getPreferenceDataStore()
    {

        // Ehcache returns null when no cache of this name is defined in the configuration file.
        return dataMgr.getCache(LdapdataServiceConstants.USER_PREF_DATA_STORE_NAME);

    }
    
    /**
     * Returns user profile data store.
     * 
     * @return User profile data store.
     */
    public Cache getProfileDataStore()
    {

        return dataMgr.getCache(LdapdataServiceConstants.USER_PROFILE_DATA_STORE_NAME);

    }

    /** ===== APIS related to User extended attribute data.==================== */

    /**
     * 
     * @return user extended attribute data store.
     */
    public Cache getUserExtAttrDataStore()
    {

        return dataMgr.getCache(LdapdataServiceConstants.USER_EXT_ATTRIBUTE_DATA_STORE_NAME);

    }

    /**
     * Saves user extended attribute data to store.
     * 
     * @param key
     *            Key for the object.
     * @param dto
     *            Object to save.
     * 
     */
    public void saveExtDataToStore(String key, UserExtAttributeData dto)
    {

        Cache cache = getUserExtAttrDataStore();
        cache.put(new Element(key, dto));
        // Flushing after each put writes memory entries to the disk store, where the cache has
        // one, so the saved data outlives the process.
        cache.flush();

    }

    /**
     * Get user extended attribute data from store.
     * 
     * @param key
     *            Cache key
     * @return User extended attribute data object.
     * 
     */
    public UserExtAttributeData getExtDataFromStore(String key)
    {

        Cache cache = getInstance().getUserExtAttrDataStore();
        Element element = cache.get(key);
        if (element != null)
        {
            // The cast assumes that every value in this cache is UserExtAttributeData, as
            // saveExtDataToStore writes.
            return (UserExtAttributeData) element.getValue();
        }
        // Null covers both an absent key and an entry that has expired.
        return null;
    }

    /**
     * Checks whether the data store configuration file exists.
     * 
     * @return true if the configuration file exists
     */
    public boolean checkConfiguration()
    {
        // Only existence is checked here; the file is parsed in the constructor, by CacheManager.
        return new File(LdapdataServiceConstants.getDataStoreConfigFileName()).exists();
    }

    /**
     * Common logger method, logs at error level.
     * 
     * @param message
     *            message.
     */
    public void logMessage(String message)
    {
        log.error(message);
    }

    public void shutdownDataStore()
    {
        // After shutdown, dataService is still non-null, so getInstance returns this instance
        // holding the stopped manager rather than building a new one.
        dataMgr.shutdown();
        log.info("User preference data store shutdown complete");
    }

}
