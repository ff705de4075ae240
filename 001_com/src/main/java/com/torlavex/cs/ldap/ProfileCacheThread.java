/*
 * Keeps the LDAP user profile cache filled from a background loop. startProfileCacheThread submits
 * one task to a single-thread executor. Unless system data reports LDAP as enabled, the task
 * rebuilds all profiles, waits for the configured period, and repeats until interrupted.
 * updateProfileCache gathers profiles for LDAP users and for database users in blocks, then writes
 * them to LdapUserInfoCache in one call. shutDown interrupts the loop.
 */
package com.torlavex.cs.ldap;

import com.torlavex.cm.annotations.Version;
import com.torlavex.cs.ChangeRuntimeException;
import com.torlavex.cs.session.NamedThreadFactory;
import com.torlavex.cs.util.DbUtils;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;
import com.torlavex.cs.util.date.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

@Version("%full_filespec: ProfileCacheThread.java,16:java:W#2 %") 
public class ProfileCacheThread          
{
static final Logger log = Logger.getLogger(ProfileCacheThread.class);

/**
 * A single worker means passes never overlap; a second start call queues another loop that runs
 * only after the first ends.
 */
private static final ExecutorService profileThread      = Executors.newSingleThreadExecutor(new NamedThreadFactory("Profile Cache Thread"));

/**
 * Private and never notified here, so each wait normally lasts the full refresh period unless
 * interrupted.
 */
private static final Object profileCacheUpdate = new Object();

    public static void startProfileCacheThread() {
    	
    	profileThread.execute( 
    			new Runnable() {
    				
  		        	public void run() {
  		        		
  		        		// When LDAP is reported enabled, the task ends at once and no refresh ever
  		        		// runs.
  		        		if(PTUtility.getSystemData().isLdapEnabled())
  		        			return;
  		        		while(!Thread.currentThread().isInterrupted())
  		        		{
  		        			try {
  		        				// Failures are caught so one bad pass does not end the loop;
  		        				// ChangeRuntimeException is dropped without logging.
  		        				updateProfileCache();
  		        			} catch (NamingException e) {
  		        				log.error("Unable to get the profile information from LDAP. " + e.getMessage());
  		        			} catch (ChangeRuntimeException e) {
  		        				// ignored
  		        			} catch (Exception e) {
  		        				if (log.isDebugEnabled()) {
  		        					log.debug("Failed to update profile cache.", e);
  		        				} else {
  		        					log.warn("Failed to update profile cache. " + e.getMessage()); 
  		        				}
  		        			}
  		        			
  		        			// Read on every pass, so a changed setting applies from the next wait;
  		        			// the default is 24 hours.
  		        			long backgroundThreadCacheRefresh = ServiceLocator.appSettings().getAbsLong("ldap.tds.profile_cache_duration", DateUtils.hoursToMs(24)); 
		        				
		        				/** 
		        				 * Setting this value very high effectively turns off refreshing the profile cache.
		        				 */	
				        			
				        			try {
			        					synchronized(profileCacheUpdate) {
			        						profileCacheUpdate.wait(backgroundThreadCacheRefresh);
			        					}
		        				} catch (InterruptedException e) {
		        					// Restores the interrupt flag and returns, which ends the
		        					// task; this is how shutDown stops it.
		        					Thread.currentThread().interrupt();
		        					return;
		        				}
	        				
		        		}
  		        		
  		        	}
  	        		
  	        	});      	    

    }
    
    
    private static void updateProfileCache() throws NamingException {
    	
    	/**
		 * Fetch the profiles of all LDAP users with a Synergy user name, then
		 * query the remaining database users in blocks and give the ones
		 * without a profile an empty one.
		 */
		Map<String, Map<String, String>> profilesByID = TDSService.getLdapUsersProfilesMap(TDSService.getLdapUsers("tdsSYNERGYUserName=*"));

		List<String> userIdsFromDatabases = DbUtils.getAllUsersFromAllDatabases();
	
		// Database users [a, b, c] with LDAP result {a} leave [b, c] to query by block.
		userIdsFromDatabases.removeAll(profilesByID.keySet());
		
		int usersAtATimeSize = ServiceLocator.appSettings().getInteger("ldap.query_users_size", 100);
		
		List<List<String>> users = com.torlavex.cs.ldap.TDSService.slice(userIdsFromDatabases, usersAtATimeSize);
		
		for(List<String> userblock : users) {
			
			String filter = null;
			
			filter = com.torlavex.cs.ldap.TDSService.buildFilterForSynergyUsers(userblock, "tdsSYNERGYUserName");
			
			Map<String, Map<String, String>> blockProfilesByID = TDSService.getLdapUsersProfilesMap(TDSService.getLdapUsers(filter));
			profilesByID.putAll(blockProfilesByID);
			
			List<String> usersWithoutProfile = new ArrayList<String>(userblock);
			// For block [b, c] where LDAP returns only b, c is left here.
			usersWithoutProfile.removeAll(blockProfilesByID.keySet());
			
			
			// Users without an LDAP entry get an empty map, so getProfile later returns an empty
			// map for them instead of null.
			profilesByID.putAll(constructEmptyProfileMapForDbUsers(usersWithoutProfile));
			
			
		}
		
		
		// Written only after every block succeeds; if any query throws, nothing from this pass
		// reaches the cache.
		LdapCacheService.getLdapUserInfoCache().setProfilesForAll(profilesByID);
    }
    
    
    private static Map<String, Map<String, String>> constructEmptyProfileMapForDbUsers(List<String> users) {
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        
        for(String user : users) {
            result.put(user, new HashMap<String, String>());
        }
        
        return result;
    }
    
    
    public static void shutDown(){
    	// Interrupts the running task so its wait throws and the loop returns.
    	profileThread.shutdownNow();
    }
}
