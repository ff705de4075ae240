package com.hcl.ds.data;

import com.torlavex.cs.util.PTUtility;

/**
 * The store names must match the cache names defined in the data store configuration file.
 */
public class LdapdataServiceConstants
{
    // Store name for user preference. 
    public static String USER_PREF_DATA_STORE_NAME = "LdapUserPreferenceData";
    
    // Store name for user profile.
    public static String USER_PROFILE_DATA_STORE_NAME = "LdapUserProfileData";
    
    // Store name for extended attributes.
    public static String USER_EXT_ATTRIBUTE_DATA_STORE_NAME = "UserExtAttrData";

    public static String DATA_STORE_CONFIG_FILE_NAME = "data_store_config.xml";

    /**
     * Returns data store configuration file. 
     * 
     * @return path of the data store configuration file
     */
    public static String getDataStoreConfigFileName()
    {
        // No separator is inserted, so the directory value is expected to end with one.
        return PTUtility.getWsconfigDir() + DATA_STORE_CONFIG_FILE_NAME;
    }
}
