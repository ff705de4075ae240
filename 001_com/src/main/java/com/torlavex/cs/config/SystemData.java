/*
 * Keeps the application's configuration in memory: the system ConfigFile read from pt.cfg, cached
 * per-user ConfigFiles, one cached shared-preferences ConfigFile and per-database transition-user
 * lists. The Get...Item lookups search the user config, then the shared config, then the system
 * config, unless the request type names a single layer. A user config is reloaded once five
 * minutes have passed since it was loaded. The shared config is refreshed by the task that
 * startSharedPreferencesReportCache starts, and it is replaced on every fetch or save. Shared
 * writes take acquireSharedWriteLock, then getSharedCfgForWrite and SetSharedCfg, then
 * releaseSharedWriteLock. Most remaining methods read one setting from the current system config.
 */
package com.torlavex.cs.config;

import com.torlavex.cs.ChangeRuntimeException;
import com.torlavex.cs.acl.CrAclParser;
import com.torlavex.cs.acl.ObjectAclParser;
import com.torlavex.cs.acl.TaskAclParser;
import com.torlavex.cs.cmapi.CcmApi;
import com.torlavex.cs.cmapi.CcmApiException;
import com.torlavex.cs.internal.services.types.ClusterInfo;
import com.torlavex.cs.ldap.LdapCacheService;
import com.torlavex.cs.ldap.TDSInformation;
import com.torlavex.cs.ldap.TDSService;
import com.torlavex.cs.lifecycle.ProcessService;
import com.torlavex.cs.oauth.OAuthConsumerService;
import com.torlavex.cs.oauth.OAuthFriendService;
import com.torlavex.cs.process.PackageInstaller;
import com.torlavex.cs.repo.Releases;
import com.torlavex.cs.repo.SqlRepository;
import com.torlavex.cs.repo.pseudoattr.StateMap;
import com.torlavex.cs.report.FolderMgr;
import com.torlavex.cs.rest.UiPreviewService;
import com.torlavex.cs.session.HostSettings;
import com.torlavex.cs.session.NamedThreadFactory;
import com.torlavex.cs.user.UserInfo;
import com.torlavex.cs.user.UserPreferenceMgr;
import com.torlavex.cs.util.DateFormatProvider;
import com.torlavex.cs.util.DbUtils;
import com.torlavex.cs.util.Generic;
import com.torlavex.cs.util.PTError;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;
import com.torlavex.cs.util.StringProvider;
import com.torlavex.cs.util.date.CsDateFormat;
import com.torlavex.cs.util.date.DateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Serves as the StringProvider by passing every resource lookup to the default StringBundle. It
 * serves as the DateFormatProvider through getAccentJavaFormat, which reads the system config.
 */
public class SystemData implements StringProvider, DateFormatProvider {
    static final Logger log = Logger.getLogger(SystemData.class);

    /*
     * Config String IDs
     */
    public static final int ID_NONE                         = 0;
    /**
     * Request types for the lookup methods. ID_NONE, or any value the switch does not list,
     * searches the user, shared and system configs in turn. ID_USER_PROFILE, ID_SHARED_PROFILE and
     * ID_SYSTEM each search only their own layer. The same three numbers are passed to the
     * ConfigFile constructor, and verifyReportReadable compares them with getConfigFileType to
     * tell which layer a ConfigFile came from.
     */
    public static final int ID_USER_PROFILE           = 1;
    public static final int ID_SHARED_PROFILE          = 2;
    public static final int ID_SYSTEM                          = 3;
    public static final int ID_USER_HOME_PAGE                 = 4;
    public static final int ID_ADMIN_HOME_PAGE               = 5;
    public static final int ID_BROWSABLE_QUERIES              = 6;
    public static final int ID_ADMIN_BROWSABLE_QUERIES    = 7;

    // configuration data used in whole program
    private volatile ConfigFile                      configData = null;
    /**
     * Transition users keyed by database name. getTransitionUsers fills an entry the first time a
     * non-admin user of that database asks. loadConfigurationFiles empties the whole map, so the
     * lists are read from the databases again after a reload.
     */
    private final ConcurrentMap<String, List<String>> transitionUsers     = new ConcurrentHashMap<>();
    /**
     * Cached ConfigFiles, keyed by getUserCfgName for users and by getSharedCfgName for the shared
     * preferences. There is one shared key for all databases, so the shared slot holds whatever
     * the latest fetch or save stored, whichever database it came from. ClearUserConfigData
     * empties the map but keeps the shared entry.
     */
    private final ConcurrentMap<String, ConfigFile>   userConfigData       = new ConcurrentHashMap<>();
    /**
     * Formatted time of the last configuration load. It is set at construction and by
     * SetConfigurationDataLoadTime, and it is volatile so readers on other threads see the newest
     * string.
     */
    private volatile String loadTime;
    /**
     * Time in milliseconds when a fetch or save last stored the shared entry. The refresher
     * fetches again only once this is more than five minutes old. The starting value
     * Long.MIN_VALUE makes the first check succeed.
     */
    private long sharedTimestamp = Long.MIN_VALUE;
    /**
     * Executor that runs the shared-preference refresher. It stays null until
     * startSharedPreferencesReportCache is called.
     */
    private ExecutorService sharedPreferenceUpdater = null;

    // Timeout (in millis) since the epoch when we should load (or reload) the corresponding config data
    private final ConcurrentMap<String, Long>         userConfigTimes     = new ConcurrentHashMap<>();
    /**
     * 1000 * 60 * 5 = 300,000 ms, added to the load time by GetUserCfg. A config loaded at
     * 1,000,000 ms is served from the cache until the clock reaches 1,300,000 ms.
     */
    private long                                  userCacheLimit = 1000 * 60 * 5; // Refresh user preference info every 5 minutes
  
    /**
     * Stays null unless initializeClusterInfo runs on a remote or central server and the cluster
     * information can be read.
     */
    private ClusterInfo clusterInfo;
    
    
    /**
     * Stamps the load time at construction, so GetConfigurationDataLoadTime has a value before the
     * first loadConfigurationFiles. No configuration is read here, so configData stays null until
     * a load publishes one.
     */
    public SystemData() {
        // Set default LoadTime
       
        this.loadTime = (new CsDateFormat("MM/dd/yyyy hh:mm:ss")).format(new Date());

    }

    /**
     * Returns the text in the "MM/dd/yyyy hh:mm:ss" pattern written by the constructor or by the
     * latest SetConfigurationDataLoadTime.
     */
    public String GetConfigurationDataLoadTime() {
        return this.loadTime;
    }

    /**
     * Called by loadConfigurationFiles once the new system config and string bundles are in place,
     * so the stamp marks a completed reload.
     */
    public void SetConfigurationDataLoadTime() {
        this.loadTime = (new CsDateFormat("MM/dd/yyyy hh:mm:ss")).format(new Date());
    }
    
    /**
     * Reads cluster information only on a remote or central server; on any other server type
     * clusterInfo is left as it was. A failed read is only logged at info level, with wording
     * chosen by the server type, and never thrown to the caller.
     */
    public void initializeClusterInfo() {
        
       if (ServiceLocator.getServerTypeService().isRemoteServer() || ServiceLocator.getServerTypeService().isCentralServer()) {
            String message;

           try {
               // Cleared before the read so that a failure leaves null rather than information
               // from an earlier call.
               clusterInfo = null;
                clusterInfo = ServerUtils.readClusterInfo(); 
            } catch (IOException e) {
                // cluster information may not be present in wsconfig directory
                if (ServiceLocator.getServerTypeService().isRemoteServer()) {
                   message = "this remote server may not have registered with a central server or removed/unregistered permanently from the cluster. ";
               } else {
                   message = "this central server may not have a central CR database associated. ";
               }
               log.info("Failed to load cluster info, " + message );
            }
        }
    }
    
    /**
     * May return null; see clusterInfo for when it is set.
     */
    public ClusterInfo getClusterInfo() {
        return this.clusterInfo;
    }
    
    /**
     * Walks the local database names in the order the provider returns them and returns the first
     * one the provider reports as online. Returns null when none is online. SetSharedCfg and the
     * shared-preference refresher use the result to activate an admin who can read shared data.
     */
    private String getFirstAvailableDatabase() {
        for (String databaseName : ServiceLocator.databaseInfoProvider().getAllLocalDatabaseNames()) {
            if (ServiceLocator.databaseInfoProvider().isDatabaseOnline(databaseName)) {
                return databaseName;
            }
        }
        
        return null;
    }

    /**
     * load all configurations data file into memory.
     * @throws Exception
     */
    public synchronized void loadConfigurationFiles() throws FileNotFoundException, IOException, Exception {
        // Synchronized full reload. Application and sync settings are reloaded first, the user and
        // transition caches are emptied, and the system config is rebuilt. Only then are string
        // bundles, the load time, ACL parsers and dependent services refreshed, so each of them
        // reads the new settings. An exception from any step aborts the remaining steps.
        ServiceLocator.appSettings().reload();
        ServiceLocator.syncSettings().reload();
        
        // Drops every cached user config and its expiry time but keeps the shared config. The next
        // request for a user therefore builds a fresh ConfigFile on top of the new system
        // settings.
        ClearUserConfigData();
        ClearTransitionUsers();

        // configData is replaced only after the new ConfigFile is complete. If reading pt.cfg
        // fails, the exception leaves the previous configuration published, although the caches
        // cleared above stay empty.
        loadAllConfigurationFiles();
        
        StringBundle.reloadAll();
        SetConfigurationDataLoadTime();
        
        // TDS information and the shared-preference lock are set up again only when isLdapEnabled
        // reports false.
        if (!PTUtility.getSystemData().isLdapEnabled()) {
            TDSInformation.getInstance().reInitialize();
            TDSService.initializeSharedPreferenceLock();
        }

        /**
         * Reinitialize the Acl parser so that changes to cfg flags for Acl check can take effect right away
         */
        CrAclParser.getInstance().reInitialize();
        TaskAclParser.getInstance().reInitialize();
        ObjectAclParser.getInstance().reInitialize();
        // Folder security state and the cached attribute controls are rebuilt on every reload,
        // together with the three ACL parsers.
        ServiceLocator.folderSecurityMgr().reInitialize();
        ServiceLocator.attributeControlCache().clear();
        // The base URL and the engine paths are recomputed from the freshly loaded settings.
        PTUtility.updateBaseUrl();
        ServiceLocator.enginePaths().refresh();
        // The services fetched from here on may be missing from the locator. Each is refreshed
        // only when a non-null instance is returned, so a reload that runs before a service exists
        // simply skips it.
        SqlRepository sqlRepository = ServiceLocator.repository();
        if (sqlRepository != null) {
            sqlRepository.refresh();
        }

        StateMap stateMap = ServiceLocator.stateMap();
        if (stateMap != null) {
            stateMap.refresh();
        }
        
        Releases releases = ServiceLocator.releases();
        if (releases != null) {
            releases.refresh();
        }
        
        OAuthConsumerService oAuthConsumerSvc = ServiceLocator.oAuthConsumerService();
        if (oAuthConsumerSvc != null) {
            oAuthConsumerSvc.reload();
        }
        
        OAuthFriendService friendService = ServiceLocator.oauthFriendService();
        if (friendService != null) {
            friendService.reload();
        }

        UiPreviewService previewService =  ServiceLocator.uiPreviewService();
        if ( previewService != null) {
            previewService.reload();
        }
        
        ProcessService processService = ServiceLocator.processService();
        if (processService != null) {
            // Passes the attribute definitions of the freshly published system config, so the
            // process service and the config agree on the attribute set.
            processService.reloadCfgAttributes(getCfgDefinedAttributes().values());
        }
    }

    public void ClearTransitionUsers() {
        transitionUsers.clear();
    }

    /**
     * Keeps only the shared entry: the entry is read out under getSharedCfgName, both maps are
     * cleared, and the entry is put back when it was present. The shared entry never has an expiry
     * time in userConfigTimes, so clearing that map loses nothing for it.
     */
    public void ClearUserConfigData() {
        String sharedDataKey = getSharedCfgName();
        ConfigFile sharedData = userConfigData.get(sharedDataKey);
        userConfigData.clear();
        userConfigTimes.clear();
        if (sharedData != null) {
            userConfigData.put(sharedDataKey, sharedData);
        }
    }

    /**
     * Pushes the given system, attribute, profile and LDAP mapping tables into every cached
     * ConfigFile, the shared one included. Cached configs thus pick up changed system sections
     * without being reloaded from preferences.
     */
    public synchronized void ResetSystemSectionUserConfigData(Hashtable systemSections, Map<String, AttributeEntry> cfgDefinedAttributes, Hashtable profileSections, Hashtable ldapMappingSections) {
        for (ConfigFile usrConfigFile : userConfigData.values()) {
            usrConfigFile.SetSystemSection(systemSections);
            usrConfigFile.setCfgDefinedAttributes(cfgDefinedAttributes);
            usrConfigFile.SetProfileSection(profileSections);
            usrConfigFile.SetLdapMappingSection(ldapMappingSections);
        }
    }

    /**
     * Builds a new ConfigFile from pt.cfg, loads its security data, and only then publishes it
     * through the volatile configData. A config published by this method is therefore never seen
     * without its security data. Any exception leaves the old config in place.
     */
    public void loadAllConfigurationFiles() throws FileNotFoundException, IOException, Exception {
        ConfigFile newConfigFile = getAllConfigurationFiles();
        newConfigFile.loadSecurityData();
        configData = newConfigFile;
    }

    public ConfigFile getAllConfigurationFiles() throws Exception {
        // The directory from getWsconfigDir is joined to "pt.cfg" by plain concatenation, so it
        // must already end with a separator. Each call reads the file again and returns a
        // ConfigFile that is not yet published.
        return new ConfigFile(new File(PTUtility.getWsconfigDir() + "pt.cfg"));
    }

    /*
     * Local configuration files were read:
     */
    public void loadConfigurationFile(String dirName) throws Exception {
        // Loads further data into the published system config in place, unlike
        // loadAllConfigurationFiles, which swaps in a new one. A configuration must already be
        // loaded, since configData starts out null.
        configData.Load(dirName);
    }

    public void loadMergeConfigurationFiles() throws Exception {
        // Merges into the currently published config in place, under the same rule as
        // loadConfigurationFile.
        configData.MergeLoad();
    }

    public void mergeConfigEntry(String name, String file) {
        // Applies one named merge entry to the published system config.
        configData.MergeConfiguration(name, file);
    }

    public void removeRelReportEntry(String name) {
        // Does nothing when the system config has no report of that name, so the delete is only
        // attempted for an existing entry.
        if (configData.GetRelReportEntry(name) != null) {
            configData.deleteRelReportEntry(name, false);
        }
    }
    

    /**
     * Publishes the given ConfigFile directly, skipping the loadSecurityData step of
     * loadAllConfigurationFiles and leaving the user caches untouched.
     */
    public void SetPTDataStruct(ConfigFile pData) {
        this.configData = pData;
    }

    /**
     * Returns the live system config, not a copy, so changes made through it are seen by every
     * later caller.
     */
    public ConfigFile GetPTDataStruct() {
        return configData;
    }
    
    /*
     * This method will take the content that was read into internal data
     * structures and it will verify that they are data compatible and valid
     * 
     * Return true if everything checks out Return false if something in data is
     * inconsistent
     */
    public boolean CheckData() {
        // Passes the consistency check to the published system config; the result is that config's
        // own verdict.
        return configData.CheckData();
    }

    /**
     * Replaces the whole list for the database. The list object is stored as given, and
     * getTransitionUsers later sorts it in place.
     */
    public void setTransitionUsers(String database, List<String> transitionUserList) {
        this.transitionUsers.put(database, transitionUserList);
    }

    
    /*
     * Return cached transition list (or read it if not cached yet)
     */
    public List<String> getTransitionUsers(String UID) {
        // Users whose role is exactly "Admin" get the lists cached for all databases merged into
        // one. Anyone else gets the list for their session's database, read from the database and
        // cached the first time. Returns null when the user's database is null or empty or the
        // session check fails, an empty list when any other exception occurs, and otherwise the
        // list sorted case-insensitively.
        List<String> tusers;
        
        try {
            // An unknown or inactive UID makes this call fail, which the outer catch turns into an
            // empty list.
            UserInfo uinfo = (new CcmApi()).GetActiveUserInfo(UID);
            if (uinfo.getRole().equals("Admin")) {
                // If this is the administrator, we give them the full list of transition users, for all databases
                tusers = new ArrayList<String>();
                // Admin results come only from databases already in the cache, so a database that
                // no regular user has asked about adds nothing. Duplicates are dropped with a
                // case-sensitive contains check. For example, [bob, Al] and [al, bob], visited in
                // that order, merge to [bob, Al, al], which the final sort turns into [Al, al,
                // bob].
                for (String database : transitionUsers.keySet()) {
                    for (String tuser : transitionUsers.get(database)) {
                        if (!tusers.contains(tuser)) {
                            tusers.add(tuser);
                        }
                    }
                }
            } else {
                // This is a regular user, so we only show them the transition users for the current database.
                String database = uinfo.getDatabase();
                // With no database there is no key to cache under, so the call ends with null
                // rather than an empty list.
                if ((database == null) || database.equals("")) {
                    log.info("SystemData: getTransitionUsers: Failed to get transition user data");
                    return null;
                }
                // A cached list is returned as it is, without a session check.
                tusers = transitionUsers.get(database);
        
                // If we don't have the list, read it from the database
                if (tusers == null) {
                    // Verify session to the current database
                    try {
                        // The session is verified only before a database read, and a failed check
                        // returns null without caching anything.
                        PTUtility.getSessionTable().SessionCheck(UID);
                    } catch (CcmApiException ex) {
                        log.info("SystemData: getTransitionUsers: Session Error: " + ex.getMessage());
                        return (null);
                    }
                    // If getTransUsers returns null, storing it in the ConcurrentHashMap throws
                    // NullPointerException, and the outer catch turns that into an empty list.
                    tusers = DbUtils.getTransUsers(UID);
                    setTransitionUsers(database, tusers);
                }
            }
        } catch (Exception ex) {
            log.info("SystemData: getTransitionUsers: Failed to get transition user data");
            log.error(ex);
            return Collections.emptyList();
        }
        // Sorts in place. For a regular user this reorders the cached list itself, and the caller
        // receives that same object, so any change the caller makes also changes the cache.
        Collections.sort(tusers, String.CASE_INSENSITIVE_ORDER);
	    return (tusers);
    }

    public String getCMRelease() {
        return configData.getCMRelease();
    }

    // set the CM release from the release file in CCM_HOME
    public void initializeCMRelease() {
        // Appends the separator when CCM_HOME lacks one. With "/" as separator, "/opt/ccm" and
        // "/opt/ccm/" both lead to "/opt/ccm/etc/release". The text read is stored on the
        // ConfigFile published at the moment of the call.
        String ccm_home = PTUtility.getCcmHome();
        if (ccm_home.endsWith(PTUtility.File_Separator) == false) {
            ccm_home = ccm_home + PTUtility.File_Separator;
        }
        String release = PackageInstaller.ReadFile(
                ccm_home + "etc" + PTUtility.File_Separator + "release", false);
        configData.setCMRelease(release);
    }
   
    /**
     * Builds the cache key from the session's user and database, so it matches the key GetUserCfg
     * stored under the same user name.
     */
    private static String getUserCfgName(UserInfo uinfo) {
        return getUserCfgName(uinfo.getUser(), uinfo.getDatabase());
    }

    /**
     * User "jdoe" in database "/db/prod" gives "_USER_CFG_jdoe_/db/prod". SetUserCfg saves the
     * preferences under this same string.
     */
    private static String getUserCfgName(String user, String database) {
        return "_USER_CFG_" + user + '_' + database;
    }

    /**
     * One fixed name serves as the shared cache key in userConfigData and as the preference name
     * that SetSharedCfg writes and getSharedCfgFromLdap reads, whatever the database.
     */
    private static String getSharedCfgName() {
        return "_USER_CFG__SHARED_PREFERENCES_SHARED";
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetSubreportItem(String rptName, int level, String userName, PTError perror) {
        return GetSubreportItem(rptName, level, userName, ID_NONE, perror);
    }

    /**
     * Finds a subreport by name and level. The user is resolved from the session id. If that fails
     * with CcmApiException, user and uinfo stay null, the user and shared layers are skipped
     * silently, and only the system config can answer. The user config comes from GetUserCfg with
     * the session id as UID, and the shared config from getSharedCfgForRead for the session's
     * database; neither forces a reload. Returns the first entry found, or null. Exceptions other
     * than CcmApiException propagate.
     */
    public ConfigEntry GetSubreportItem(String rptName, int level, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile rptCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            // A null or empty userName skips the session lookup, so only ID_SYSTEM or the last
            // step of ID_NONE can return an entry.
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            // A named layer is searched alone, and a missing entry there gives null with no
            // fall-back to another layer.
            case ID_USER_PROFILE:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetSubreportEntry(rptName, level)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetSubreportEntry(rptName, level)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((rptCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = rptCfgFile.GetSubreportEntry(rptName, level)) != null)
                        return (obj);
                }
                break;

            // An entry in the user config hides one of the same name in the shared config, which
            // in turn hides the system entry. A user config that exists but lacks the name still
            // falls through, because GetUserCfg returns an empty ConfigFile, not null, when stored
            // preferences cannot be read.
            case ID_NONE:
            default:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetSubreportEntry(rptName, level)) != null))
                    return (obj);

                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetSubreportEntry(rptName, level)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((rptCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = rptCfgFile.GetSubreportEntry(rptName, level)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetProblemItem(String rptName, String userName, PTError perror) {
        return GetProblemItem(rptName, userName, ID_NONE, perror);
    }

    /**
     * Same session lookup and layer order as GetSubreportItem, matching a problem entry by name
     * alone, without a level.
     */
    public ConfigEntry GetProblemItem(String rptName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile rptCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetProblemEntry(rptName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetProblemEntry(rptName)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((rptCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = rptCfgFile.GetProblemEntry(rptName)) != null)
                        return (obj);
                }
                break;

            // The system config is reached only when neither the user nor the shared config
            // defines a problem entry of this name.
            case ID_NONE:
            default:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetProblemEntry(rptName)) != null))
                    return (obj);

                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetProblemEntry(rptName)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((rptCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = rptCfgFile.GetProblemEntry(rptName)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetTaskItem(String rptName, String userName, PTError perror) {
        return GetTaskItem(rptName, userName, ID_NONE, perror);
    }

    /**
     * Same session lookup and layer order as GetSubreportItem, applied to task entries; a failed
     * session lookup again leaves only the system config.
     */
    public ConfigEntry GetTaskItem(String rptName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile rptCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetTaskEntry(rptName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetTaskEntry(rptName)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((rptCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = rptCfgFile.GetTaskEntry(rptName)) != null)
                        return (obj);
                }
                break;

            // A task entry defined by the user hides the shared and system ones of the same name.
            case ID_NONE:
            default:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetTaskEntry(rptName)) != null))
                    return (obj);

                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetTaskEntry(rptName)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((rptCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = rptCfgFile.GetTaskEntry(rptName)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetObjectItem(String rptName, String userName, PTError perror) {
        return GetObjectItem(rptName, userName, ID_NONE, perror);
    }

    /**
     * Same session lookup and layer order as GetSubreportItem, applied to object entries.
     */
    public ConfigEntry GetObjectItem(String rptName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile rptCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetObjectEntry(rptName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetObjectEntry(rptName)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((rptCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = rptCfgFile.GetObjectEntry(rptName)) != null)
                        return (obj);
                }
                break;

            // A name found in neither the user nor the shared config is answered from the system
            // config, or gives null.
            case ID_NONE:
            default:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetObjectEntry(rptName)) != null))
                    return (obj);

                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetObjectEntry(rptName)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((rptCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = rptCfgFile.GetObjectEntry(rptName)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetQueryItem(String qryName, String userName, PTError perror) {
        return GetQueryItem(qryName, userName, ID_NONE, perror);
    }

    /**
     * Same session lookup and layer order as GetSubreportItem, applied to query entries.
     */
    public ConfigEntry GetQueryItem(String qryName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile qryCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    qryCfgFile = GetUserCfg(user, userName, perror, false);
                if ((qryCfgFile != null) && ((obj = qryCfgFile.GetQueryEntry(qryName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    qryCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((qryCfgFile != null) && ((obj = qryCfgFile.GetQueryEntry(qryName)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((qryCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = qryCfgFile.GetQueryEntry(qryName)) != null)
                        return (obj);
                }
                break;

            // A query the user saved under the same name as a shared or system query is the one
            // returned.
            case ID_NONE:
            default:
                if ((user != null))
                    qryCfgFile = GetUserCfg(user, userName, perror, false);
                if ((qryCfgFile != null) && ((obj = qryCfgFile.GetQueryEntry(qryName)) != null))
                    return (obj);

                if ((uinfo != null))
                    qryCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((qryCfgFile != null) && ((obj = qryCfgFile.GetQueryEntry(qryName)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((qryCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = qryCfgFile.GetQueryEntry(qryName)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetDataListBoxItem(String listName, String userName, PTError perror) {
        return GetDataListBoxItem(listName, userName, ID_NONE, perror);
    }

    /**
     * Same session lookup and layer order as GetSubreportItem, applied to data list box entries.
     */
    public ConfigEntry GetDataListBoxItem(String listName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile listCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    listCfgFile = GetUserCfg(user, userName, perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetDataListBoxEntry(listName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    listCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetDataListBoxEntry(listName)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((listCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = listCfgFile.GetDataListBoxEntry(listName)) != null)
                        return (obj);
                }
                break;

            // The user's own data list box of a given name wins, then the shared one, then the
            // system one.
            case ID_NONE:
            default:
                if ((user != null))
                    listCfgFile = GetUserCfg(user, userName, perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetDataListBoxEntry(listName)) != null))
                    return (obj);

                if ((uinfo != null))
                    listCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetDataListBoxEntry(listName)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((listCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = listCfgFile.GetDataListBoxEntry(listName)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetTemplateItem(String tempName, String userName, PTError perror) {
        return GetTemplateItem(tempName, userName, ID_NONE, perror);
    }

    /**
     * Same session lookup and layer order as GetSubreportItem, applied to templates. Unlike
     * GetTemplateEntry, it logs nothing when the template is missing.
     */
    public ConfigEntry GetTemplateItem(String tempName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile tempCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    tempCfgFile = GetUserCfg(user, userName, perror, false);
                if ((tempCfgFile != null) && ((obj = tempCfgFile.GetTemplateEntry(tempName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    tempCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((tempCfgFile != null) && ((obj = tempCfgFile.GetTemplateEntry(tempName)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((tempCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = tempCfgFile.GetTemplateEntry(tempName)) != null)
                        return (obj);
                }
                break;

            // The system config is consulted last, only after the user and shared configs lack the
            // template.
            case ID_NONE:
            default:
                if ((user != null))
                    tempCfgFile = GetUserCfg(user, userName, perror, false);
                if ((tempCfgFile != null) && ((obj = tempCfgFile.GetTemplateEntry(tempName)) != null))
                    return (obj);

                if ((uinfo != null))
                    tempCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((tempCfgFile != null) && ((obj = tempCfgFile.GetTemplateEntry(tempName)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((tempCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = tempCfgFile.GetTemplateEntry(tempName)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetListItem(String listName, String userName, PTError perror) {
        return GetListItem(listName, userName, ID_NONE, perror);
    }

    /**
     * Same session lookup and layer order as GetSubreportItem, applied to list entries.
     */
    public ConfigEntry GetListItem(String listName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile listCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    listCfgFile = GetUserCfg(user, userName, perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetListEntry(listName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    listCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetListEntry(listName)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((listCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = listCfgFile.GetListEntry(listName)) != null)
                        return (obj);
                }
                break;

            // A list in the user config hides shared and system lists of the same name.
            case ID_NONE:
            default:
                if ((user != null))
                    listCfgFile = GetUserCfg(user, userName, perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetListEntry(listName)) != null))
                    return (obj);

                if ((uinfo != null))
                    listCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetListEntry(listName)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((listCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = listCfgFile.GetListEntry(listName)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetRelReportItem(String rptName, String userName, PTError perror) {
        return GetRelReportItem(rptName, userName, ID_NONE, perror);
    }

    /**
     * Same layer order as GetSubreportItem, but a report found in the shared or system config is
     * returned only if verifyReportReadable lets the user read it. Reports from the user's own
     * config skip that check.
     */
    public ConfigEntry GetRelReportItem(String rptName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile rptCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetRelReportEntry(rptName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                // With ID_SHARED_PROFILE or ID_SYSTEM, a report that fails the folder check gives
                // null, just as a missing report does.
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetRelReportEntry(rptName)) != null) && verifyReportReadable(rptCfgFile, rptName, uinfo))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((rptCfgFile = GetPTDataStruct()) != null) {
                    if (((obj = rptCfgFile.GetRelReportEntry(rptName)) != null) && verifyReportReadable(rptCfgFile, rptName, uinfo))
                        return (obj);
                }
                break;

            case ID_NONE:
            default:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetRelReportEntry(rptName)) != null))
                    return (obj);

                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                // A shared report that fails the folder check ends the search with null. The
                // system config is not consulted even if it holds a report of the same name; only
                // a report absent from the shared config falls through.
                if ((rptCfgFile != null) && ((obj = rptCfgFile.GetRelReportEntry(rptName)) != null))
                    return verifyReportReadable(rptCfgFile, rptName, uinfo) ? obj : null;

                // Use default cfg as last resource
                if ((rptCfgFile = GetPTDataStruct()) != null) {
                    if (((obj = rptCfgFile.GetRelReportEntry(rptName)) != null) && verifyReportReadable(rptCfgFile, rptName, uinfo))
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * @param rptName
     * @param uinfo
     * @param rptCfgFile
     * @return true if this user is allowed to view the report.
     */
    private boolean verifyReportReadable(ConfigFile rptCfgFile, String rptName, UserInfo uinfo) {
        // With folder security off, every report is readable. Otherwise the report's category is
        // found by looking for it in the list that each category list box names for the user's
        // role. A report in no category is readable, and a categorised report is readable only if
        // FolderMgr looks up its parent folder with read security without throwing.
        if (!PTUtility.getSystemData().getEnableFolderSecurity()) {
            return true;
        }
        // Without user information the role cannot be read, so access is refused and the attempt
        // is logged.
        if (uinfo == null) {
            log.error("Unable to verify if report is readable, userInfo is null. " + "Attempted to run report: " + rptName);
            return false;
        }

        String listName = null;
        // The layer decides which categories apply: the shared config uses the four SHARED list
        // boxes and the system config the four PREDEFINED ones. The categories are tried in order,
        // and the first one whose list holds the report wins.
        if (rptCfgFile.getConfigFileType() == ID_SHARED_PROFILE) {

            String[] listsToCheck = { "CRREPORTSHARED", "CRQUERYREPORTSHARED", "TASKREPORTSHARED",
                    "TASKQUERYREPORTSHARED" };
            for (int i = 0; i < listsToCheck.length; i++) {
                // A category list box absent from this config is skipped, not treated as a
                // failure.
                ConfigEntry catEntry = rptCfgFile.GetDataListBoxEntry(listsToCheck[i]);
                if (catEntry == null) {
                    continue;
                }
                // GetLists with the user's role chooses the list name this category uses for that
                // role. That name is resolved with GetListEntry, and isReportInList treats a null
                // result as holding no match.
                ConfigEntry list = rptCfgFile.GetListEntry(catEntry.GetLists(uinfo.getRole()));
                if (isReportInList(rptName, rptCfgFile, list)) {
                    listName = listsToCheck[i];
                    break;
                }
            }
        } else if (rptCfgFile.getConfigFileType() == ID_SYSTEM) {

            String[] listsToCheck = { "CRREPORTPREDEFINED", "CRQUERYREPORTPREDEFINED",
                    "TASKREPORTPREDEFINED", "TASKQUERYREPORTPREDEFINED" };
            for (int i = 0; i < listsToCheck.length; i++) {
                ConfigEntry catEntry = rptCfgFile.GetDataListBoxEntry(listsToCheck[i]);
                if (catEntry == null) {
                    continue;
                }
                ConfigEntry list = rptCfgFile.GetListEntry(catEntry.GetLists(uinfo.getRole()));
                if (isReportInList(rptName, rptCfgFile, list)) {
                    listName = listsToCheck[i];
                    break;
                }
            }
        } else {
            // other config file types are not checked for folder security
            return true;
        }

        // Reports outside every category are not protected by folder security.
        if (listName == null) {
            return true; //report not in any category.
        }

        FolderMgr fMgr = FolderMgr.getInstance(uinfo);
        try {
            // Only the absence of an exception matters; the folder the call returns is not used.
            fMgr.getParentFolderWithReadSecurity(rptCfgFile.getConfigFileType(), listName, rptName);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * @param rptName
     * @param rptCfgFile
     * @param list
     * @return true if the list contains a report with the given name
     */
    private boolean isReportInList(String rptName, ConfigFile rptCfgFile, ConfigEntry list) {
        // Each listed value is looked up as a report in the same config and its name compared by
        // exact, case-sensitive match.
        // A missing list, or a listed report that the config lacks, holds no match.
        for (int i = 0; list != null && i < list.SizeValues(); i++) {
            ConfigEntry report = rptCfgFile.GetRelReportEntry(list.GetValuebyIndex(i));
            if (report != null && report.GetName().equals(rptName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigFile GetReportCfg(String rptName, String userName, PTError perror) {
        return GetReportCfg(rptName, userName, ID_NONE, perror);
    }

    /**
     * Returns the ConfigFile that holds the named report rather than the entry, searching the
     * layers in the same order as GetRelReportItem. No folder-security check is applied, so a
     * non-null result says nothing about read permission.
     */
    public ConfigFile GetReportCfg(String rptName, String userName, int reqType, PTError perror) {
        ConfigFile rptCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                // A config that lacks the report is dropped, so the method never returns a layer
                // without it.
                if ((rptCfgFile == null) || (rptCfgFile.GetRelReportEntry(rptName) == null))
                    rptCfgFile = null;
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((rptCfgFile == null) || (rptCfgFile.GetRelReportEntry(rptName) == null))
                    rptCfgFile = null;
                break;

            case ID_SYSTEM:
                if (((rptCfgFile = GetPTDataStruct()) == null) || (rptCfgFile.GetRelReportEntry(rptName) == null))
                    rptCfgFile = null;
                break;

            // A hit in the user or shared config returns that config at once. The system config is
            // returned only if it holds the report, otherwise null.
            case ID_NONE:
            default:
                if ((user != null))
                    rptCfgFile = GetUserCfg(user, userName, perror, false);
                if ((rptCfgFile != null) && (rptCfgFile.GetRelReportEntry(rptName) != null))
                    return (rptCfgFile);

                if ((uinfo != null))
                    rptCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((rptCfgFile != null) && (rptCfgFile.GetRelReportEntry(rptName) != null))
                    return (rptCfgFile);

                // Use default cfg as last resource
                if (((rptCfgFile = GetPTDataStruct()) == null) || (rptCfgFile.GetRelReportEntry(rptName) == null))
                    rptCfgFile = null;
                break;
        }

        return (rptCfgFile);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetValueListBoxItem(String listName, String userName, PTError perror) {
        return GetValueListBoxItem(listName, userName, ID_NONE, perror);
    }

    /**
     * Same session lookup and layer order as GetSubreportItem, applied to value list box entries.
     */
    public ConfigEntry GetValueListBoxItem(String listName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile listCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    listCfgFile = GetUserCfg(user, userName, perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetValueListBoxEntry(listName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    listCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetValueListBoxEntry(listName)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((listCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = listCfgFile.GetValueListBoxEntry(listName)) != null)
                        return (obj);
                }
                break;

            // The user's value list box of a given name wins over the shared and system ones.
            case ID_NONE:
            default:
                if ((user != null))
                    listCfgFile = GetUserCfg(user, userName, perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetValueListBoxEntry(listName)) != null))
                    return (obj);

                if ((uinfo != null))
                    listCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetValueListBoxEntry(listName)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((listCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = listCfgFile.GetValueListBoxEntry(listName)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetListBoxItem(String listName, String userName, PTError perror) {
        return GetListBoxItem(listName, userName, ID_NONE, perror);
    }

    /**
     * Same session lookup and layer order as GetSubreportItem, applied to list box entries.
     */
    public ConfigEntry GetListBoxItem(String listName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile listCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    listCfgFile = GetUserCfg(user, userName, perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetListBoxEntry(listName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    listCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetListBoxEntry(listName)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((listCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = listCfgFile.GetListBoxEntry(listName)) != null)
                        return (obj);
                }
                break;

            // The system list box is the last resort after the user and shared configs.
            case ID_NONE:
            default:
                if ((user != null))
                    listCfgFile = GetUserCfg(user, userName, perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetListBoxEntry(listName)) != null))
                    return (obj);

                if ((uinfo != null))
                    listCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((listCfgFile != null) && ((obj = listCfgFile.GetListBoxEntry(listName)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((listCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = listCfgFile.GetListBoxEntry(listName)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /**
     * Searches all three layers by passing ID_NONE.
     */
    public ConfigEntry GetUserProfileItem(String attrName, String userName, PTError perror) {
        return GetUserProfileItem(attrName, userName, ID_NONE, perror);
    }

    /**
     * Same session lookup and layer order as GetSubreportItem, applied to user profile entries.
     * GetUserProfileEntry, by contrast, reads only the system config.
     */
    public ConfigEntry GetUserProfileItem(String attrName, String userName, int reqType, PTError perror) {
        ConfigEntry obj;
        ConfigFile attrCfgFile = null;
        UserInfo uinfo = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                uinfo = (new CcmApi()).GetActiveUserInfo(userName);
                user = uinfo.getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    attrCfgFile = GetUserCfg(user, userName, perror, false);
                if ((attrCfgFile != null) && ((obj = attrCfgFile.GetUserProfileEntry(attrName)) != null))
                    return (obj);
                break;

            case ID_SHARED_PROFILE:
                if ((uinfo != null))
                    attrCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((attrCfgFile != null) && ((obj = attrCfgFile.GetUserProfileEntry(attrName)) != null))
                    return (obj);
                break;

            case ID_SYSTEM:
                if ((attrCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = attrCfgFile.GetUserProfileEntry(attrName)) != null)
                        return (obj);
                }
                break;

            // A profile attribute set in the user config hides the shared and system definitions.
            case ID_NONE:
            default:
                if ((user != null))
                    attrCfgFile = GetUserCfg(user, userName, perror, false);
                if ((attrCfgFile != null) && ((obj = attrCfgFile.GetUserProfileEntry(attrName)) != null))
                    return (obj);

                if ((uinfo != null))
                    attrCfgFile = getSharedCfgForRead(uinfo.getDatabase(), perror, false);
                if ((attrCfgFile != null) && ((obj = attrCfgFile.GetUserProfileEntry(attrName)) != null))
                    return (obj);

                // Use default cfg as last resource
                if ((attrCfgFile = GetPTDataStruct()) != null) {
                    if ((obj = attrCfgFile.GetUserProfileEntry(attrName)) != null)
                        return (obj);
                }
                break;
        }

        return (null);
    }

    /*
     * Returns the configuration data of the user session, the shared
     * preferences of the given database or the system configuration.
     */

    public synchronized ConfigFile GetCfg(String userName, String database, PTError perror, boolean refresh) {
        // Read access, searching the layers in the ID_NONE order.
        return GetCfg(userName, database, ID_NONE, perror, refresh, false);
    }

    /**
     * Searches in the ID_NONE order. With forWrite, the caller must already hold the shared write
     * lock.
     */
    public synchronized ConfigFile GetCfg(String userName, String database, PTError perror, boolean refresh, boolean forWrite) {
        return GetCfg(userName, database, ID_NONE, perror, refresh, forWrite);
    }

    /**
     * Read access to the layer named by reqType.
     */
    public synchronized ConfigFile GetCfg(String userName, String database, int reqType, PTError perror, boolean refresh) {
        return GetCfg(userName, database, reqType, perror, refresh, false);
    }

    /**
     * A missing time is read as Long.MIN_VALUE, which is never later than the current time, so a
     * config with no recorded time is reloaded.
     */
    private synchronized long getUserTimeoutTime(String cfgName) {
        Long localUserTime = userConfigTimes.get(cfgName);
        if (localUserTime == null) {
            return Long.MIN_VALUE;
        }
        return localUserTime.longValue();
    }

    /**
     * Returns a whole ConfigFile rather than an entry. The database argument is used only for the
     * shared layer, while the user layer takes the database of the session. With forWrite, the
     * shared layer is fetched live as a separate copy, and ChangeRuntimeException escapes unless
     * the caller holds the shared write lock. refresh forces the user or shared config to be read
     * again.
     */
    public synchronized ConfigFile GetCfg(String userName, String database, int reqType, PTError perror, boolean refresh, boolean forWrite) {
        ConfigFile listCfgFile = null;
        String user = null;

        // Get User Name Information
        try {
            if ((userName != null) && (userName.length() > 0)) {
                // A failed session lookup leaves user null, so ID_NONE moves straight to the
                // shared config for the given database.
                user = (new CcmApi()).GetActiveUserInfo(userName).getUser();
            }
        } catch (CcmApiException ex) {
        }

        // Determine the configuration data
        switch (reqType) {
            case ID_USER_PROFILE:
                if ((user != null))
                    listCfgFile = GetUserCfg(user, userName, perror, refresh);
                if ((listCfgFile != null))
                    return (listCfgFile);
                break;

            case ID_SHARED_PROFILE:
                if (forWrite) {
                    listCfgFile = getSharedCfgForWrite(database, perror);
                } else {
                    listCfgFile = getSharedCfgForRead(database, perror, refresh);
                }
                if ((listCfgFile != null))
                    return (listCfgFile);
                break;

            case ID_SYSTEM:
                if ((listCfgFile = GetPTDataStruct()) != null)
                    return (listCfgFile);
                break;

            // In ID_NONE a resolved user ends the search here unless GetUserCfg fails internally,
            // since on success it returns a config even when the stored preferences could not be
            // read. The shared and system configs are reached only when the user is unknown or
            // that load throws.
            case ID_NONE:
            default:
                if ((user != null))
                    listCfgFile = GetUserCfg(user, userName, perror, refresh);
                if ((listCfgFile != null))
                    return (listCfgFile);

                if (forWrite) {
                    listCfgFile = getSharedCfgForWrite(database, perror);
                } else {
                    listCfgFile = getSharedCfgForRead(database, perror, refresh);
                }
                if (listCfgFile != null) {
                    return (listCfgFile);
                }

                // Use default cfg as last resource
                if ((listCfgFile = GetPTDataStruct()) != null)
                    return (listCfgFile);
                break;
        }

        return (null);
    }

    /*
     * returns the configuration data for a given user
     */
    public synchronized ConfigFile GetUserCfg(String user, String UID, PTError perror, boolean refresh) {
        // Returns the cached config for the user and the session's database. It is rebuilt when
        // absent, past its expiry time, or when refresh is set. Any exception, such as one from an
        // unknown session id, is logged and gives null.
        ConfigFile userCfgFile = null;
        try {
            // The user name comes from the caller, but the database comes from the session UID;
            // together they form the cache key.
            String cfgDataKey = getUserCfgName(user, (new CcmApi()).GetActiveUserInfo(UID).getDatabase());

            userCfgFile = userConfigData.get(cfgDataKey);

            long timeoutTime = getUserTimeoutTime(cfgDataKey);
            // The check uses <=, so a config whose expiry equals the current millisecond is
            // already reloaded.
            if ((userCfgFile == null || timeoutTime <= System.currentTimeMillis() || refresh)) {
                // The table carries the key with an empty value into getUserLdapInfoCached. The
                // value found under the key afterwards is taken as the stored configuration text,
                // and null is read as empty.
                Hashtable cfgDataTable = new Hashtable();
                cfgDataTable.put(cfgDataKey, "");
                if (UserPreferenceMgr.getUserLdapInfoCached(user, UID, cfgDataTable)) {
                    String cfgDataString = (String) cfgDataTable.get(cfgDataKey);
                    if (cfgDataString == null)
                        cfgDataString = "";

                    // create the UserSpecific object
                    userCfgFile = new ConfigFile(ID_USER_PROFILE, cfgDataString);
                } else {
                    // A failed load still yields an empty user config, and it is cached for the
                    // full five minutes below. A retry therefore waits for expiry or a refresh
                    // call, and the failure reaches the caller only through perror.
                    perror.appendMessage("Failed to load user configuration data");
                    perror.setGeneralError();
                    userCfgFile = new ConfigFile(ID_USER_PROFILE, "");
                }

                // add the ConfigFile to the hashtable if it was newly created
                long expirationTime = System.currentTimeMillis() + userCacheLimit;
                // The expiry time and the config are stored together inside this synchronized
                // method, so another synchronized caller cannot see one without the other.
                userConfigTimes.put(cfgDataKey, expirationTime);
                userConfigData.put(cfgDataKey, userCfgFile);
            }
        } catch (Exception ex) {
            log.info("SystemData: GetUserCfg: Failed to get user configuration data: " + ex.getMessage(), ex);
            return null;
        }

        return (userCfgFile);
    }

    /**
     * Not synchronized. Returns the single cached shared config whatever database is passed; the
     * database is used only when the cache is empty or forceUpdate is set. That fetch takes the
     * cached preference path, never the live one. Exceptions give null after an info log.
     */
    public ConfigFile getSharedCfgForRead(String database, PTError perror, boolean forceUpdate) {
        ConfigFile sharedConfig = null;
        try {
            String cfgDataKey = getSharedCfgName();
            sharedConfig = userConfigData.get(cfgDataKey);
            if (sharedConfig == null || forceUpdate) {
                log.warn("Shared preference cache was null or was being forcibly updated, user must wait for fetch and parse.");
                sharedConfig = getSharedCfgFromLdap(database, perror, false);
            }
        } catch (Exception ex) {
            log.info("SystemData: getSharedCfgForRead: Failed to get shared configuration data: " + ex.getMessage());
            sharedConfig = null;
        }
        return sharedConfig;
    }

    /**
     * Refuses to run unless the current thread holds the shared-preference write lock. The data is
     * fetched live rather than from the preference cache. The caller gets a separate ConfigFile
     * built from the same text, so its edits stay invisible to readers until SetSharedCfg stores
     * it.
     */
    public ConfigFile getSharedCfgForWrite(String database, PTError perror) {
        if (!TDSService.isSharedPreferenceWriteLockedByCurrentThread()) {
            throw new ChangeRuntimeException("Attempt to get shared config file for writing without first obtaining write lock.");
        }
        return getSharedCfgFromLdap(database, perror, true);
    }

    /**
     * Reads the shared preferences as the admin of the given database, stores a new ConfigFile in
     * the shared slot and stamps sharedTimestamp. A read fetch uses the cached path and may
     * rebuild the shared reports JSON file. A write fetch uses the live path, skips the rebuild
     * and returns a second, separate ConfigFile. A failed read still stores an empty config and
     * records the error in perror.
     */
    private ConfigFile getSharedCfgFromLdap(String database, PTError perror, boolean forWrite) {
        ConfigFile sharedConfig = null;
        String cfgDataKey = getSharedCfgName();
        // Get an admin from the selected database so we can read the shared preference data.
        String admin = (new CcmApi()).activateDatabaseAdmin(database);

        // Separate copy handed out to writers
        ConfigFile sharedConfigForWrite = null;
        final String cfgString;

        Hashtable cfgDataTable = new Hashtable();
        cfgDataTable.put(cfgDataKey, "");

        // Taken before the fetch and compared after it. A value of 100 before and 250 after counts
        // as a change and triggers the JSON rebuild for read fetches. When outsourcing is off the
        // value is never compared.
        long originalSharedJsonFileTimeStamp = Long.MIN_VALUE;
        if (ServiceLocator.sharedPreferencesOutsourcer().isEnabled()) {
            originalSharedJsonFileTimeStamp = LdapCacheService.getSharedPreferencesTimestamp();
        }
        if (forWrite) {
            // Writers read the live value, named "_SHARED_PREFERENCES" like the uid SetSharedCfg
            // saves under, so they start from the latest stored data.
            if (UserPreferenceMgr.getUserLdapInfoLive("_SHARED_PREFERENCES", admin, cfgDataTable)) {
                cfgString = (String) cfgDataTable.get(cfgDataKey);
            } else {
                perror.appendMessage("Failed to load shared configuration data");
                perror.setGeneralError();
                cfgString = null;
            }
        } else {
            // Readers go through the preference cache.
            if (UserPreferenceMgr.getUserLdapInfoCached("_SHARED_PREFERENCES", admin, cfgDataTable)) {
                cfgString = (String) cfgDataTable.get(cfgDataKey);
            } else {
                perror.appendMessage("Failed to load shared configuration data");
                perror.setGeneralError();
                cfgString = null;
            }
        }
        // A missing or failed read becomes empty text, so the ConfigFile below is always built.
        final String cfgDataString = cfgString == null ? "" : cfgString;

        sharedConfig = new ConfigFile(ID_SHARED_PROFILE, cfgDataString);
        sharedTimestamp = System.currentTimeMillis();
        // Stored even when the fetch failed, so later readers share the empty config until the
        // next refresh or save.
        userConfigData.put(cfgDataKey, sharedConfig);
        
        if (forWrite) {
            // Built from the same text as the cached copy, so the writer's edits never reach the
            // object readers share.
            sharedConfigForWrite = new ConfigFile(ID_SHARED_PROFILE, cfgDataString);
        } else if (ServiceLocator.sharedPreferencesOutsourcer().isEnabled()
                && (!ServiceLocator.sharedPreferencesOutsourcer().filesExist()
                || originalSharedJsonFileTimeStamp != LdapCacheService.getSharedPreferencesTimestamp())) {
            // For read fetches with outsourcing on, the file is rebuilt when it is missing or when
            // the shared timestamp moved during the fetch. The admin just activated is passed
            // along.
            ServiceLocator.sharedPreferencesOutsourcer().createSharedReportsJsonFileFromSharedPreferences(admin);
        }

        // Resetting the shared timestamp in case any of the code above was looking at the data because we don't want shared preference cache to be updated twice.

        sharedTimestamp = System.currentTimeMillis();
        userConfigData.put(cfgDataKey, sharedConfig);
        return forWrite ? sharedConfigForWrite : sharedConfig;
    }
    
    /**
     * Logs the localized "failedToAcquireLdapSharedLock" message and returns false when the lock
     * cannot be taken. A true result must be paired with releaseSharedWriteLock, and the same
     * thread must then call getSharedCfgForWrite.
     */
    public boolean acquireSharedWriteLock() {
        if (!TDSService.acquireSharedPreferenceWriteLock()) {
            String errorMsg = PTUtility.getSystemData().getResourceString("failedToAcquireLdapSharedLock");
            log.error(errorMsg);
            return false;
        }
        return true;
    }

    public void releaseSharedWriteLock() {
        TDSService.releaseSharedPreferenceWriteLock();
    }

    /**
     * Saves through the live preference path.
     */
    public synchronized boolean SetCfg(String clientId, PTError perrors, ConfigFile cfgFile) {
        return SetCfg(clientId, perrors, cfgFile, true);
    }

    /**
     * A null clientId saves the config as the shared preferences, passing null as the database so
     * SetSharedCfg picks the first online one; livePreferences then has no effect. Otherwise the
     * config is saved for the session's user. Exceptions are logged and give false.
     */
    public synchronized boolean SetCfg(String clientId, PTError perrors, ConfigFile cfgFile, boolean livePreferences) {
        String user = null;

        try {
            if (clientId == null) {
                return (SetSharedCfg(perrors, cfgFile, clientId));
            }

            // Get User Name Information
            UserInfo uinfo = (new CcmApi()).GetActiveUserInfo(clientId);
            user = uinfo.getUser();

            return (SetUserCfg(user, clientId, perrors, cfgFile, livePreferences));
        } catch (Exception ex) {
            log.info("SystemData: SetCfg: Failed to save configuration data: " + ex.getMessage());
        }

        return (false);
    }

    /**
     * Serializes the config with "[CONTINUUS_CFG_DELIMITER]" and stores it under the user's key
     * for the session's database. With livePreferences it is written through setUserLdapInfo,
     * where a null result means failure; otherwise it goes only to cacheUserLdapInfo. Neither path
     * updates userConfigData or its expiry time, so GetUserCfg keeps returning its cached object
     * until it expires or is refreshed.
     */
    public synchronized boolean SetUserCfg(String user, String UID, PTError perrors, ConfigFile cfgFile, boolean livePreferences) {
        try {
            String database = (new CcmApi()).GetActiveUserInfo(UID).getDatabase();
            String uscfg = cfgFile.CfgData2DelimitedString("[CONTINUUS_CFG_DELIMITER]");

            Hashtable hashtable = new Hashtable();
            // The table holds the user name under "user" and the serialized config under the same
            // key that getUserCfgName builds for reading.
            hashtable.put("user", user);
            hashtable.put(getUserCfgName(user, database), uscfg);

            if (PTUtility.getDebug())
                log.info("SystemData: SetUserCfg: Saving user configuration data");

            if (livePreferences) {
                if (UserPreferenceMgr.setUserLdapInfo(user, hashtable, perrors) == null) {
                    perrors.appendMessage("Failed to save user configuration data");
                    perrors.setGeneralError();
                    return (false);
                }
            } else {
                if (UserPreferenceMgr.cacheUserLdapInfo(user, hashtable)) {
                    return true;
                } else {
                    perrors.appendMessage("Failed to save user configuration data");
                    perrors.setGeneralError();
                    return false;
                }
            }
        } catch (Exception ex) {
            log.info("SystemData: SetUserCfg: Failed to save user configuration data: " + ex.getMessage());
            return (false);
        }

        return (true);
    }

    /**
     * Saves through the live preference path.
     */
    public synchronized boolean SetUserCfg(String user, String UID, PTError perrors, ConfigFile ucfg) {
        return SetUserCfg(user, UID, perrors, ucfg, true);
    }

    /**
     * Stores the shared preferences under user _SHARED_PREFERENCES, then updates the in-memory copy
     * and timestamp, so readers and the refresher use the saved data without another fetch.
     * Finally it rebuilds the shared reports JSON file. A false result can follow a successful
     * save if the file rebuild throws.
     */
    public synchronized boolean SetSharedCfg(PTError perrors, ConfigFile scfg, String database) {
        try {
            String uid = "_SHARED_PREFERENCES";
            String scfgString = scfg.CfgData2DelimitedString("[CONTINUUS_CFG_DELIMITER]");

            Hashtable hashtable = new Hashtable();
            hashtable.put("user", uid);
            hashtable.put(getSharedCfgName(), scfgString);

            if (PTUtility.getDebug())
                log.info("SystemData: SetSharedCfg: Saving shared configuration data");

            // A null result from setUserLdapInfo means the save failed. The cache and timestamp
            // are then left as they were.
            if (UserPreferenceMgr.setUserLdapInfo(uid, hashtable, perrors) == null) {
                perrors.appendMessage("Failed to save shared configuration data");
                perrors.setGeneralError();
                return (false);
            }

            // Stamping the time and storing the caller's own object means the refresher waits five
            // minutes before fetching again. Readers immediately share the very ConfigFile that
            // was passed in.
            sharedTimestamp = System.currentTimeMillis();
            userConfigData.put(getSharedCfgName(), scfg);

            // Without a database, the first online local database is used, and the value passed on
            // becomes the admin returned by activateDatabaseAdmin. With no online database, null
            // is passed on. A database supplied by the caller is passed on unchanged.
            if (database == null) {
                String databaseName = this.getFirstAvailableDatabase();
                if ( databaseName != null ) {
                    database = (new CcmApi()).activateDatabaseAdmin(databaseName);
                }
            }
            ServiceLocator.sharedPreferencesOutsourcer().createSharedReportsJsonFileFromSharedPreferences(database);


        } catch (Exception ex) {
            log.info("SystemData: SetSharedCfg: Failed to save shared configuration data: " + ex.getMessage());
            return (false);
        }

        return (true);
    }

    /**
     * Forgets one user's cached config and expiry time and deletes that user's cached preferences.
     * The key uses the user and database from uinfo. A NamingException from the delete is logged
     * and otherwise ignored.
     */
    public void releaseUserCfg(UserInfo uinfo) {
        String key = getUserCfgName(uinfo);
        userConfigData.remove(key);
        userConfigTimes.remove(key);
        try {
            LdapCacheService.deletePreferences(uinfo.getUser(), false);
        } catch (NamingException e) {
            log.info("Failed to delete user preferences from Ldap Cache");
        }
    }

    // returns ACTION_TYPES from a PowerTrack template
    public int getTemplateOnloadAction(String template) {
        // Looks only in the system config. A missing template is logged and gives -1; a found one
        // has its load action mapped through PTUtility.getActionType.
        ConfigEntry textblock = GetTemplateEntry(template);
        if (textblock == null) {
            NotFoundInConfig("getTemplateOnloadAction(" + template + ")");
            return (-1);
        }

        return (PTUtility.getActionType(textblock.GetLoadAction()));
    }

    /**
     * The one-line accessors from here on read the published system config through configData,
     * never a user or shared config. They need a configuration to have been loaded, since
     * configData is null until then.
     */
    public AttributeEntry getAttributeEntry(String attrName) {
        return configData.getAttributeEntry(attrName);
    }

    /**
     * Returns the ConfigEntry for a given user profile section.
     * 
     */
    public ConfigEntry GetUserProfileEntry(String sectionName) {
        // Reads the system config only, unlike GetUserProfileItem, which also tries the user and
        // shared configs.
        return configData.GetUserProfileEntry(sectionName);
    }
    

    public MirroredAttribute getMirroredAttribute(String attributeType) {
        return configData.getMirroredAttribute(attributeType);
    }

    public List<MirroredAttribute> getMirroredAttributes() {
        return configData.getMirroredAttributes();
    }


    /**
     * Returns the ConfigEntry for a given LDAP Mapping section.
     */
    public ConfigEntry GetLdapMappingEntry(String sectionName) {
        return configData.GetLdapMappingEntry(sectionName);
    }

    /**
     * Returns the ConfigEntry for a given alias section.
     */
    public ConfigEntry GetLdapAliasEntry(String sectionName) {
        return configData.GetLdapAliasEntry(sectionName);
    }

    // returns File Information from a PowerTrack template
    public String getTemplateFile(String template, String key) {
        // Reads the template from the system config. A missing template is logged and gives null;
        // otherwise the template's file value for the key is returned.
        ConfigEntry textblock = GetTemplateEntry(template);
        if (textblock == null) {
            NotFoundInConfig("getTemplateFile(" + template + ")");
            return (null);
        }

        return (textblock.GetFile(key));
    }

    /*
     * returns the list box part of the PowerTrack data file
     */
    public ConfigEntry GetListBoxEntry(String boxName) {
        return configData.GetListBoxEntry(boxName);
    }

    /*
     * returns the LIFECYCLES listbox part of the PowerTrack data file
     */
    public Vector GetLifecycles() {
        // Returns the values of the LIFECYCLES list box in order. A missing list box makes
        // SizeValues fail, which is logged through NotFoundInConfig and gives an empty Vector, so
        // callers cannot tell a missing list from an empty one.
        try {
            ConfigEntry listbox = this.configData.GetListBoxEntry("LIFECYCLES");

            Vector lifecycles = new Vector();

            int size = listbox.SizeValues();
            for (int x = 0; x < size; x++)
                lifecycles.addElement(listbox.GetValuebyIndex(x));

            return (lifecycles);
        } catch (Exception exp) {
            NotFoundInConfig("GetLifecycles(" + "LIFECYCLES" + ")");
        }
        return (new Vector());
    }

    // Returns a Vector of LifecycleState structures
    public Vector GetLifecycleStates(String state) {
        try {
            // The list box name is "LIFECYCLE_STATES_" followed by the argument, so "Default"
            // reads "LIFECYCLE_STATES_Default". Each value is split with ":" by
            // PTUtility.parseValues into a Vector of parts. A missing list box gives an empty
            // Vector after a log line.
            ConfigEntry listbox = this.configData.GetListBoxEntry("LIFECYCLE_STATES_" + state);

            Vector lifecycles = new Vector();

            int size = listbox.SizeValues();
            for (int x = 0; x < size; x++) {
                /*
                 * Store: state , description
                 */
                Vector small = PTUtility.parseValues(listbox.GetValuebyIndex(x), ":");

                /*
                 * Add LifeState to queue
                 */
                lifecycles.addElement(small);
            }

            return (lifecycles);
        } catch (Exception exp) {
            NotFoundInConfig("GetLifecycleStates(" + "LIFECYCLE_STATES_" + state + ")");
        }
        return (new Vector());
    }

    // Returns a Vector of LifecycleTransition structures
    public Vector GetLifecycleTransitions(String transition) {
        try {
            // Same pattern as GetLifecycleStates with the "LIFECYCLE_TRANSITIONS_" prefix, each
            // value split with ":" into its parts.
            ConfigEntry listbox = this.configData.GetListBoxEntry("LIFECYCLE_TRANSITIONS_" + transition);

            Vector lifecycles = new Vector();

            int size = listbox.SizeValues();
            for (int x = 0; x < size; x++) {
                /*
                 * STORE: fromState, transition, toState, emailNotification email
                 * addresses
                 */
                Vector small = PTUtility.parseValues(listbox.GetValuebyIndex(x), ":");

                /*
                 * add LifecycleTransition to the queue
                 */
                lifecycles.addElement(small);
            }

            return (lifecycles);
        } catch (Exception exp) {
            NotFoundInConfig("GetLifecycleTransitions(" + "LIFECYCLE_TRANSITIONS_" + transition + ")");
        }
        return (new Vector());
    }

    /**
     * A null or empty name throws NullPointerException with "Missing database name". Other
     * failures from getCcmDatabase propagate, unlike in getDatabaseID.
     */
    public String getDatabaseUID(String database) throws NullPointerException {
        if ((database == null) || (database.length() == 0)) {
            throw new NullPointerException("Missing database name");
        }

        return (getCcmDatabase(database).getUid());
    }

    // get database ID
    public String getDatabaseID(String dbname) throws NullPointerException {
        // Any failure, a null name included, gives the text "db_lookup_error" instead of an
        // exception.
        try {
            return (getCcmDatabase(dbname).getUid());
        } catch (Exception ex) {
            return ("db_lookup_error");
        }
    }
    
    public String getDatabaseAlias(String database) {
        // Any failure gives an empty string instead of an exception.
        try {
            return (getCcmDatabase(database).getAlias());
        } catch (Exception ex) {
            return ("");
        }
    }

    public String getLocale() {
        return (configData.getLocale());
    }

    public void setLocale(String locale) {
        configData.setLocale(locale);
    }

    public String getSystemValue(String key) {
        return (configData.getSystemValue(key));
    }

    public int getAllUsersThreshold() {
        return (configData.getAllUsersThreshold());
    }
    
    public int getAllUsersAbsoluteLimit() {
        return (configData.getAllUsersAbsoluteLimit());
    }
    
    public void setAllUsersThreshold(int threshold) {
        configData.setAllUsersThreshold(threshold);
    }

    // get all Listbox entries
    public Enumeration EnumListBox() {
        return (configData.EnumListBox());
    }

    // standard way to get these things
    public ConfigEntry GetValueListBoxEntry(String name) {
        return (configData.GetValueListBoxEntry(name));
    }

    // get important enumeration lists
    public ConfigEntry GetSourceAttributes() {
        // These helpers read value list boxes from the system config by fixed names.
        return (configData.GetValueListBoxEntry("SOURCE_ATTRIBUTES"));
    }

    public ConfigEntry GetTaskSourceAttributes() {
        return (configData.GetValueListBoxEntry("TASK_SOURCE_ATTRIBUTES"));
    }

    public ConfigEntry GetQueriableAttributes() {
        return (configData.GetValueListBoxEntry("QUERIABLE_ATTRIBUTES"));
    }

    public ConfigEntry GetQueriableTaskAttributes() {
        return (configData.GetValueListBoxEntry("QUERIABLE_TASK_ATTRIBUTES"));
    }

    public ConfigEntry GetSubmitTemplates() {
        return (configData.GetValueListBoxEntry("START_HERE"));
    }

    public ConfigEntry GetCopyTemplates() {
        return (configData.GetValueListBoxEntry("COPY"));
    }

    // return listbox from configData
    public ConfigEntry GetDataListBoxEntry(String name) {
        return (configData.GetDataListBoxEntry(name));
    }

    // return template from configData
    public ConfigEntry GetTemplateEntry(String name) {
        // A missing template is logged at debug level and still returned as null.
        ConfigEntry templateEntry = configData.GetTemplateEntry(name);
        if (null == templateEntry) {
            log.debug("Template not found: " + name);
        }
        return templateEntry;
    }

    // return list from configData
    public ConfigEntry GetListEntry(String name) {
        return (configData.GetListEntry(name));
    }

    // return report from configData
    public ConfigEntry GetRelReportEntry(String name) {
        return (configData.GetRelReportEntry(name));
    }

    // return subreport from configData
    public ConfigEntry GetSubreportEntry(String name, int level) {
        return (configData.GetSubreportEntry(name, level));
    }

    // return problem report from configData
    public ConfigEntry GetProblemEntry(String name) {
        return (configData.GetProblemEntry(name));
    }

    // return task report from configData
    public ConfigEntry GetTaskEntry(String name) {
        return (configData.GetTaskEntry(name));
    }

    // return object report from configData
    public ConfigEntry GetObjectEntry(String name) {
        return (configData.GetObjectEntry(name));
    }

    // return queries from configData
    public ConfigEntry GetQueryEntry(String name) {
        return (configData.GetQueryEntry(name));
    }

    // return web roles for given CCM role
    public Vector<String> GetWebRoles(String CCM_Role) {
        return (configData.GetWebRoles(CCM_Role));
    }

    // return hash of defined CCM roles
    public Hashtable<String, Vector<String>> GetCcmRoles() {
        return (configData.GetCcmRoles());
    }
    
    public Enumeration getCcmRoleList() {
        // Gives the role names only, as an Enumeration over the keys of the table the system
        // config returns.
        return (configData.GetCcmRoles().keys());
    }

    // return number of levels to query for subreports
    public int GetSubReportLevel() {
        return (configData.GetSubReportLevel());
    }

    // Return report profiling criteria
    public int GetReportProfilingLevel() {
        return (configData.GetReportProfilingLevel());
    }

    // return user scope lists
    public Vector GetUserScopePrefixes() {
        return (configData.GetUserScopePrefixes());
    }

    public String GetUserScopeDefault() {
        return (configData.GetUserScopeDefault());
    }
    
    public String GetUserScopeAllValue() {
        return (configData.getUserAllValue());
    }

    public String GetUserScopeOtherValue() {
        return (configData.getUserOtherValue());
    }

    // set user scope default text
    public void SetUserScope(String text) {
        configData.SetUserScope(text);
    }

    // return defined roles
    public Vector GetRoles() {
        return (configData.GetRoles());
    }

    // return begin roles
    public Vector GetBeginRoles() {
        return (configData.GetBeginRoles());
    }

    // return end roles
    public Vector GetEndRoles() {
        return (configData.GetEndRoles());
    }

    // return REPORT ENCODING TABLE
    public HashMap GetReportEncodeTable(String marker) {
        return (configData.GetReportEncodeTable(marker));
    }

    // return maximum query line count.
    public String GetMaxQuery() {
        return (configData.GetMaxQuery());
    }

    // return current listbox possitions
    public String GetListboxDefault() {
        return (configData.GetListboxDefault());
    }

    // is the Java applet enabled?
    public boolean getCSJavaAppletEnabled() {
        return configData.getCSJavaApplet();
    }

    public String[] getJavaAppletRoles() {
        return (configData.getJavaAppletRoles());
    }

    public String getHomePageAdminRole() {
        return (configData.getHomePageAdminRole());
    }

    // returns default date/time input format
    public String GetSubmitDateFormat() {
        return (configData.GetSubmitDateFormat());
    }
    
    public String GetShowDateFormat() {
        return (configData.GetShowDateFormat());
    }
    
    public String GetApiDateFormat() {
        return (configData.GetApiDateFormat());
    }

    public String GetQueryDateFormat() {
        return (configData.GetQueryDateFormat());
    }

    // return date/time input format for java
    @Override
    public String getAccentJavaFormat() {
        // DateFormatProvider implementation, read from the system config.
        return (configData.GetAccentJavaFormat());
    }

    // returns the accent date/time format
    public String GetAccentFormat() {
        return (configData.GetAccentFormat());
    }

    // return reports format
    public String GetReportsFormat() {
        return (configData.GetReportsFormat());
    }

    // return admin web window options
    public String GetAdminWindowOptions() {
        return (configData.GetAdminWindowOptions());
    }

    // return user web window options
    public String GetUserWindowOptions() {
        return (configData.GetUserWindowOptions());
    }

    // return report web window options
    public String GetReportWindowOptions() {
        return (configData.GetReportWindowOptions());
    }

    // return utility user web window options
    public String GetUtilityWindowOptions() {
        return (configData.GetUtilityWindowOptions());
    }

    // return small utility web window options
    public String GetUtilitySmallWindowOptions() {
        return (configData.GetUtilitySmallWindowOptions());
    }

    // return utility file download user web window options
    public String GetFileDownloadWindowOptions() {
        return (configData.GetFileDownloadWindowOptions());
    }

    // return maximum string setting
    public String GetMaxString() {
        return (configData.GetMaxString());
    }

    // Return the default EOL character setting for Windows or Unix
    public String GetEolDefault() {
        return (configData.GetEolDefault());
    }

    public String GetContentType() {
        return (configData.GetContentType());
    }

    // Get MIME TYPE for given file extension
    public String GetMimeType(String ext, boolean localizedBrowser, String localeName) {
        return (configData.GetMimeType(ext, localizedBrowser, localeName));
    }

    // Get designated PowerT Host for BOS
    public Hashtable GetBOS() {
        return (configData.GetBOS());
    }

    // Get All the CCM hosts
    public Hashtable<String, HostSettings> GetCcmHosts() {
        return (configData.GetCcmHosts());
    }

    // return listbox directory
    public String GetPTListboxDir() {
        return (configData.GetPTListboxDir());
    }

    // Return Doors Server Id
    public String GetDoorsServerId() {
        return (configData.DoorsServerId());
    }

    // Return BeginWeekDay
    public int getBeginWeekDay() {
        return (configData.getBeginWeekDay());
    }

    // Return EndWeekDay
    public int getEndWeekDay() {
        return (configData.getEndWeekDay());
    }

    public int GetMaxTransitionUsers() {
        return (configData.MaxTransitionUsers());
    }
    
    public int GetMaxTriggerThreads() {
        return (configData.MaxTriggerThreads());
    }

    public void setUserNameFormat(String attrName) {
        configData.setUserNameFormat(attrName);
    }

    public String getUserNameFormat() {
        return (configData.getUserNameFormat());
    }

    public long GetBusySessionDelay() {
        return (configData.BusySessionDelay());
    }

    public long GetConfigFilesDelay() {
        return (configData.ConfigFilesDelay());
    }

    public long GetUserSecurityDelay() {
        return (configData.UserSecurityDelay());
    }

    // return System roles from configData
    public Hashtable GetSystemRoles() {
        return (configData.GetSystemRoles());
    }
    
    // return System roles string format from configData
    public String GetSystemRolesInStringFormat() {
        return (configData.GetSystemRolesInStringFormat());
    }

    // Return root user name
    public String GetRootUser() {
        return (configData.GetRootUser());
    }

    // Return root password
    public String GetRootPassword() {
        return (configData.GetRootPassword());
    }

    // Return mail file
    public String GetMailFile() {
        return (configData.GetMailFile());
    }

    // Return mail protocol
    public String GetMailProtocol() {
        return (configData.GetMailProtocol());
    }

    // Return mail server
    public String GetMailServer() {
        return (configData.GetMailServer());
    }

    public String GetHostMailServer() {
        return (configData.GetHostMailServer());
    }

    // Return retry count
    public int GetRequestRetry() {
        return (configData.GetRequestRetry());
    }

    // Return Cfg Defined Attribute data
    public Map<String, AttributeEntry> getCfgDefinedAttributes() {
        return (configData.getCfgDefinedAttributes());
    }

    // Return All the Source Attributes
    public List<AttributeEntry> getSourceAttributeEntries() {
        return (configData.getSourceAttributeEntries());
    }

    // Return the general CR trigger
    public String getGeneralCrTrigger() {
        return (configData.getGeneralCrTrigger());
    }

    // Return All the Defined Databases
    public Map<String, DatabaseConfigEntry> getCcmDatabases() {
        return (configData.getCcmDatabases());
    }

    // Return specific CCM database
    public DatabaseConfigEntry getCcmDatabase(String database) {
        return (configData.getCcmDatabase(database));
    }

    // Does the specified CCM database exist?
    public boolean isCcmDatabase(String database) {
        return (configData.isCcmDatabase(database));
    }

    // Has the hostname been defined?
    public boolean isCcmHost(String hostname) {
        return (configData.isCcmHost(hostname));
    }

    // return Profile Table from configData
    public Hashtable GetProfileSection() {
        return (configData.GetProfileSection());
    }

    // return Ldap Mapping Table from configData
    public Hashtable GetLdapMappingSection() {
        return (configData.GetLdapMappingSection());
    }

    // return System Table from configData
    public Hashtable GetSystemSection() {
        return (configData.GetSystemSection());
    }

    // return a Copy of the System Table from configData
    public Hashtable CopySystemSection() {
        return (configData.CopySystemSection());
    }

    // return delimiter
    public String GetDelimiter() {
        return (configData.GetDelimiter());
    }

    // return undefined string from configData chart section
    public String GetChartUndefinedLabel() {
        return (configData.GetChartUndefinedLabel());
    }

    // return default color string from configData chart section
    public String GetChartColors() {
        return (configData.GetChartColors());
    }

    // return Vector of mergeEntries from configData
    public Vector GetCfgMerges() {
        return (configData.GetCfgMerges());
    }

    // returns the email address from which messages can be sent
    public String GetMailAddr() {
        return (configData.GetMailAddr());
    }

    public boolean CacheHeaders() {
        return (configData.CacheHeaders());
    }

    public boolean useEsd() {
        return (configData.useEsd());
    }

    // is admin auditing enabled?
    public boolean adminAuditEnabled() {
        return (configData.adminAuditEnabled());
    }

    // is tasks enabled?
    public boolean SupportTasks() {
        return (configData.SupportTasks());
    }

    // in admin in trigger environment?
    public boolean AdminInTriggers() {
        return (configData.AdminInTriggers());
    }

    // is trigger output UTF-8?
    public boolean TriggerOutputIsUtf8() {
        return (configData.TriggerOutputIsUtf8());
    }

    public Map<String, String> getStartupMessages() {
        return configData.getStartupMessages();
    }

    // Is Mail active from triggers
    public boolean SendMail() {
        return (configData.SendMail());
    }

    // Is daemon offload active
    public boolean GetStartOffload() {
        return (configData.GetStartOffload());
    }
    
    public long GetOffloadWait() {
        return(configData.GetOffloadWait());
    }

    // return default host type
    public String GetDefaultHostType() {
        return (configData.GetDefaultHostType());
    }

    // return generated links
    public String GetGeneratedLinks() {
        return (configData.GetGeneratedLinks());
    }

    // return default inline save limit
    public long GetReportSaveLimit() {
        return (configData.GetReportSaveLimit());
    }

    // return Extended CR behavior - contains format of URL
    public String getCrstatusHyperlinkString() {
        return (configData.getCrstatusHyperlinkString());
    }

    // return Extended CR behavior - boolean for enable/disable
    public boolean getCrstatusHyperlink() {
        return (configData.getCrstatusHyperlink());
    }

    // return user session timeout value
    public long GetUserSessionTimeout() {
        return (configData.GetUserSessionTimeout());
    }

    // return search index timer
    public long GetSearchIndexTimer() {
        return configData.GetSearchIndexTimer();
    }
    
    public boolean isSearchIndexerDisabled() {
        return configData.isSearchIndexerDisabled();
    }

    public void setSearchIndexerDisabled(boolean indexStatus) {
        // The flag is stored as the text "true" or "false".
        configData.setSearchIndexerDisabled(String.valueOf(indexStatus));
    }

    public long getSearchOptimizeTimerMs() {
        return configData.getSearchOptimizeTimerMs();
    }
    
    // return search analyzer
    public String GetSearchAnalyzer() {
        return configData.GetSearchAnalyzer();
    }

    // return search non index webtypes
    public HashMap GetSearchNonIndexWebtypes() {
        return configData.GetSearchNonIndexedWebtypes();
    }

    // return active user timeout
    public long GetActiveUserTimeout() {
        return (configData.GetActiveUserTimeout());
    }

    // return max session age
    public long GetMaxSessionAge() {
        return (configData.GetMaxSessionAge());
    }
    
    // return optional startup args
    public String GetOptionalStartArgs() {
        return (configData.GetOptionalStartArgs());
    }

    // return CCM default database
    public String GetDefaultDatabase() {
        return (configData.GetDefaultDatabase());
    }

    public String getCentralCrDatabase() {
        return (configData.getCentralCrDatabase());
    }

    // return default time for session table timeout
    public long GetSessionManagerTimer() {
        return (configData.GetSessionManagerTimer());
    }

    // return SMTP server
    public String getSMTPServer() {
        return (configData.getSMTPServer());
    }

    // return address from which we send mails
    public String getFromEmailAddr() {
        return (configData.getFromEmailAddr());
    }

    // sets the SMTP server
    public void setSMTPServer(String attrName) {
        configData.setSMTPServer(attrName);
    }

    // sets the address from which we send mails
    public void setFromEmailAddr(String attrName) {
        configData.setFromEmailAddr(attrName);
    }

    // sets the Help server address
    public void setHelpServerURL(String attrName) {
        configData.setHelpServerURL(attrName);
    }

    // gets the Help server address
    public String getHelpServerURL() {
        return (configData.getHelpServerURL());
    }

    // return the Help server BASE address (useful w/MOTD)
    public String getHelpServerBaseURL() {
        return (configData.getHelpServerURL().replaceAll("index.jsp", ""));
    }

    // gets the message-of-the-day status
    public String getMotdStatus() {
        return (configData.getMotdStatus());
    }

    // gets the report progress info
    public String getReportProgressInfo() {
        return (configData.getReportProgressInfo());
    }

    public void setMotdStatus(String attrName) {
        configData.setMotdStatus(attrName);
    }

    // gets the enable/desable value of forgot password link
    public boolean getForgotPasswordLinkStatus() {
        return (configData.getForgotPasswordLinkStatus());
    }

    // gets the enable/desable value of Wild Card Search
    public boolean getWildcardSearchStatus() {
        return (configData.getWildcardSearchStatus());
    }

    public void setForgotPasswordLinkStatus(String attrName) {
        configData.setForgotPasswordLinkStatus(attrName);
    }

    // gets the message-of-the-day expire time
    public String getExpireTime() {
        return (configData.getExpireTime());
    }

    public void setExpireTime(String attrName) {
        configData.setExpireTime(attrName);
    }

    // sets the message-of-the-day type
    public void setMotdType(String attrName) {
        configData.setMotdType(attrName);
    }

    // get the message-of-the-day type
    public String getMotdType() {
        return (configData.getMotdType());
    }

    // return the ratio of sessions allocated to admin
    public int getAdminSessionRatio() {
        return (configData.getAdminSessionRatio());
    }

    // return the user session count
    public int getUserSessionCount() {
        return (configData.getUserSessionCount());
    }

    public boolean getRunSubscriptionTriggerWithBsf() {
        return (configData.getRunSubscriptionTriggerWithBsf());
    }

    public boolean getCrAclSecuritySetting() {
        return (configData.getCrAclSecuritySetting());
    }

    public void setCrAclSecuritySetting(boolean attr) {
        configData.setCrAclSecuritySetting(attr);
    }

    public boolean getTaskAclSecuritySetting() {
        return (configData.getTaskAclSecuritySetting());
    }

    public void setTaskAclSecuritySetting(boolean attr) {
        configData.setTaskAclSecuritySetting(attr);
    }

    public boolean getObjectAclSecuritySetting() {
        return (configData.getObjectAclSecuritySetting());
    }

    public void setObjectAclSecuritySetting(boolean attr) {
        configData.setObjectAclSecuritySetting(attr);
    }

    public String getCrAclClassname() {
        return configData.getCrAclClassname();
    }

    public String getTaskAclClassname() {
        return configData.getTaskAclClassname();
    }

    public String getObjectAclClassname() {
        return configData.getObjectAclClassname();
    }

    public boolean getEnableFolderSecurity() {
        return configData.getEnableFolderSecurity();
    }

    public boolean getCacheAttributeControls() {
        return configData.getCacheAttributeControls();
    }

    public boolean isLowerCaseLdapUsernamesEnabled() {
        return configData.isLowerCaseLdapUsernamesEnabled();
    }

    public boolean isSharedPreferencesStoredLocally() {
        return configData.isSharedPreferencesStoredLocally();
    }

    public String getGroupsList() {
        return configData.getGroupsList();
    }

    public String getPerlVersion() {
        return configData.getPerlVersion();
    }

    /**
     * @return true if XML control characters should be removed on user defined trigger output (applet trigger)
     */
    public boolean isRemoveXmlControlCharacters() {
        return configData.isRemoveXmlControlCharacters();
    }

    public String getLdapGroupsFilter() {
        return configData.getLdapGroupsFilter();
    }
    public String getRqmUrl() {
        return configData.getRqmUrl();
    }

    public boolean isCachingEnableForExternalListboxAttributes() {
        return Boolean.valueOf(configData.getCacheExternalListboxValues());
    }

    public URI getProxyUrl() {
        return configData.getProxyUrl();
    }

    public boolean isProjectSecurityEnabled() {
        return configData.isProjectSecurityEnabled();
    }

    public String getExtendedTextFilterClass() {
        return configData.getExtendedTextXlsFilterClass();
    }

    public String getFolderRootManagerRole() {
        return configData.getFolderRootManagerRole();
    }

    public String getFolderSecurityManagerRole() {
        return configData.getFolderSecurityManagerRole();
    }

    public boolean getDisableLdapUserAndGroupCountQueries() {
        return configData.getDisableLdapUserAndGroupCountQueries();
    }

    public String getSearchIndexDirectory() {
        return configData.getSearchIndexDirectory();
    }
    
    public boolean canUseSeparateLicenseProcess(){
        return configData.canUseSeparateLicenseProcess();
    }

    public boolean isSessionSharingEnabled() {
        return configData.isSessionSharingEnabled();
    }
    
    public boolean isChangeAttachmentNameEnabled() {
        return configData.isChangeAttachmentNameEnabled();
    }
    
    public boolean isLdapEnabled() {
        return configData.isLdapEnabled();
    }
    
    /**
     * Sets the attributes to show in the CR search results.
     * @param attrName
     */
    public void setCrSearchDisplayAttributes(String attrName) {
        configData.setCrSearchDisplayAttributes(attrName);
    }
    
    /**
     * Gets the attributes to show in the CR search results.
     */
    public List getCrSearchDisplayAttributes() {
        return configData.getCrSearchDisplayAttribtues();
    }
    
    /**
     * Gets the attributes to show in the Task search results.
     */
    public List getTaskSearchDisplayAttributes() {
        return configData.getTaskSearchDisplayAttribtues();
    }
    
    /**
     * Sets the attributes to show in the Task search results.
     * @param attrName
     */
    public void setTaskSearchDisplayAttributes(String attrName) {
        configData.setTaskSearchDisplayAttributes(attrName);
    }
    
    /**
     * Returns a boolean indicating whether or not to always return the state and completed status
     * fields in browse view.  If true, then we always return those fields, even if they are not
     * de-selected by the user.  If false, then we allow the user to select whether the fields should
     * be included or not.
     */
    public boolean getBrowseViewDisplayStatusAttrs() {
        return configData.getBrowseViewDisplayStatusAttrs();
    }
    
    /**
     * Gets the maximum number of results search is to return
     */
    public int getSearchMaxResults() {
        return configData.getSearchMaxResults();
    }
    
    public boolean isDateLastRunUpdatingEnabled() {
        return configData.isDateLastRunUpdatingEnabled();
    }
    
    /**
     * Returns whether user's are allowed to save reports on the server.
     */ 
    public boolean isUserSavingOfReportsEnabled() {
    	return configData.isUserSavingOfReportsEnabled();
    }
    
    public Map<String, String> getBrowseRelationFilters() {
        return configData.getBrowseRelationFilters();
    }
    
    public boolean getAttachmentDownloadUseCachePath() {
        return configData.getAttachmentDownloadUseCachePath();
    }
    
    public boolean getAttachmentUploadUseCachePath() {
        return configData.getAttachmentUploadUseCachePath();
    }

    @Override
    public String getResourceString(String resourceKey) {
        // These four methods delegate to the default StringBundle, which loadConfigurationFiles
        // reloads, and do not read configData.
        return (StringBundle.getDefault().getResourceString(resourceKey));
    }

    @Override
    public String getResourceString(String resourceKey, Object msgParam) {
        return (StringBundle.getDefault().getResourceString(resourceKey, msgParam));
    }

    @Override
    public String getResourceString(String resourceKey, Object msgParam1, Object msgParam2) {
        return (StringBundle.getDefault().getResourceString(resourceKey, msgParam1, msgParam2));
    }

    @Override
    public String getResourceString(String resourceKey, Object[] msgParams) {
        return (StringBundle.getDefault().getResourceString(resourceKey, msgParams));
    }

    private Object NotFoundInConfig(String message) {
        // Logs at info level. The null return is not used by any caller here.
        log.info("SystemData: Invalid Configuration Entry: " + message);
        return (null);
    }

    public void setProjectSecurityStatus(String attrName) {
        configData.setProjectSecurityStatus(attrName);
    }
    
    public void setUseSeparateLicenseProcess(String attrName) {
        configData.setUseSeaprateLicenseProcess(attrName);
    }

    public void setDynamicRequiredAttribute(String attrName) {
        configData.setDynamicRequiredAttributeStatus(attrName);
    }

    public boolean isDynamicRequiredAttributEnabled() {
        return configData.isDynamicRequiredAttributeEnabled();
    }

    public ExecutorService getSharedPreferenceUpdater() {
        // Null until startSharedPreferencesReportCache has run.
        return sharedPreferenceUpdater;
    }

    /**
     * Starts one background thread that wakes every five minutes and, when sharedTimestamp is
     * older than five minutes, fetches the shared preferences again for the first online database.
     * Errors are swallowed so the loop keeps running, and an interrupt ends it. Each call creates
     * a new executor and replaces the field.
     */
    public void startSharedPreferencesReportCache() {
        // Start a thread to update cache
        sharedPreferenceUpdater = Executors.newSingleThreadExecutor(new NamedThreadFactory("Shared Preferences Read Cache Updater"));
        final long CACHE_REFRESH_DELAY_MILLIS = DateUtils.minToMs(5L);
        sharedPreferenceUpdater.execute(new Runnable() {
            @Override
            public void run() {
                // Run forever
                while (true) {
                    PTError perror = new PTError();
                    // With the 300,000 ms delay: a save sets sharedTimestamp to 1,000,000. A check
                    // at 1,200,000 computes 900,000 and skips. A check at 1,400,000 computes
                    // 1,100,000 and fetches. Saves and fetches made elsewhere push the next
                    // refresh back.
                    long expireTime = System.currentTimeMillis() - CACHE_REFRESH_DELAY_MILLIS; // Time for cache to expire
                    if (sharedTimestamp < expireTime) {
                        // Get the first available admin and update the shared preference data cache.
                        String database = getFirstAvailableDatabase();
                        // With no database online, nothing is fetched until the next wake-up.
                        if (database != null) {
                            try {
                                log.debug("Update shared preference read cache");
                                // A read fetch, so it may also rebuild the shared reports JSON
                                // file. Errors recorded in perror are discarded.
                                getSharedCfgFromLdap(database, perror, false);
                            } catch (Exception e) {
                                // If this failed, don't break ability to try
                                // again.
                            }
                        } 
                    }
                    try {
                        Thread.sleep(CACHE_REFRESH_DELAY_MILLIS);
                    } catch (InterruptedException e) {
                        // Sets the interrupt flag again and leaves the loop, so the task ends
                        // instead of sleeping again.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Gathers the folder root manager, folder security manager and home page admin roles plus
     * every CCM role name, and drops the "*" entry. The result has no duplicates, so a role
     * configured in two places appears once, and its order is the HashSet's unspecified order.
     */
    public List<String> getAdminConfiguredPrivileges() {
        Set<String> privilegeSet = new HashSet<String>();
        privilegeSet.add(getFolderRootManagerRole());
        privilegeSet.add(getFolderSecurityManagerRole());
        privilegeSet.add(getHomePageAdminRole());

        privilegeSet.addAll(PTUtility.getSystemData().GetCcmRoles().keySet());
        privilegeSet.remove("*");
        return Generic.arrayList(privilegeSet);
    }

    /**
     * The list of permissions that are required for synergy
     * @return the Java applet roles without duplicates
     */
    public List<String> getSynergyRelatedPrivileges() {
        // Returns the Java applet roles with duplicates removed. The order is not that of the
        // configured array.
        Set<String> privilegeSet = new HashSet<String>();
        String[] synergyPrivaleges = getJavaAppletRoles();
        for (String privilege: synergyPrivaleges ) {
            privilegeSet.add(privilege);
        }
        return Generic.arrayList(privilegeSet);
    }
}
