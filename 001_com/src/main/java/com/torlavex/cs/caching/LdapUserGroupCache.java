package com.torlavex.cs.caching;

import com.torlavex.cm.annotations.Version;
import com.torlavex.cs.dynamicroles.ProjectSecurityUsers;
import com.torlavex.cs.ldap.LdapGroupUtils;
import com.torlavex.cs.ldap.TDSService;
import com.torlavex.cs.session.NamedThreadFactory;
import com.torlavex.cs.user.DisplayName;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;
import com.torlavex.cs.util.date.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.naming.NamingException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.apache.log4j.Logger;

/**
 * Holds each user's group names in an Ehcache keyed by user name, refreshed by background threads.
 * The mode is chosen by whether fixed group names are configured.
 */
@Version("%full_filespec: LdapUserGroupCache.java,14:java:W#1 %")
public class LdapUserGroupCache
{
	static final Logger log = Logger.getLogger(LdapUserGroupCache.class);

	private final ExecutorService executor;
	/**
	 * Backed by a ConcurrentHashMap, so callers can add names while the update thread iterates and
	 * removes them.
	 */
	private Set<String> users = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	private static final String LDAP_USER_GROUP_CACHE = "LdapUserGroupCache";
	private final Cache groupCache;

	/**
	 * Flag indicating if the group cache thread is running and updating the cache.
	 * TO be used to synchronize access between group cache thread and project security members cache update thread.
	 */
	private volatile boolean isGroupCacheThreadRunning = false; 
	
	private static String[] definedGroups = null;

	/**
	 * Read once at class load. The list is split on '|', and definedGroups stays null when it is
	 * empty.
	 */
	static
	{
		String groupsList = PTUtility.getSystemData().getGroupsList();

		if (groupsList != null && groupsList.length() > 0)
			definedGroups = groupsList.split("\\|");
	}

	public LdapUserGroupCache()
	{
		// Two threads: one cache update loop, plus the project security loop started separately.
		executor = Executors.newFixedThreadPool(2, new NamedThreadFactory("Users Groups Update Thread"));

		// diskPersistent keeps entries across restarts. 604800 s is 7 × 24 × 3600.
		groupCache = new Cache(LDAP_USER_GROUP_CACHE,
				1000, //maxElementsInMemory
				MemoryStoreEvictionPolicy.LRU, //memoryStoreEvictionPolicy
				true, //overflowToDisk
				PTUtility.getTempDir(), //diskStorePath
				false, //eternal
				604800, //timeToLiveSeconds ~ 7 days
				0, //timeToIdleSeconds, not used
				true, //diskPersistent
				300, //diskExpiryThreadIntervalSeconds
				null); //registeredEventListeners

		ServiceLocator.cacheManager().addCache(groupCache);

		// With fixed groups, whole groups are cached. Otherwise individual users queued by
		// updateUserGroupsCache are refreshed.
		if (definedGroups == null || definedGroups.length == 0)
			startUpdateThread();
		else
			startGroupCacheUpdateThread();
	}
	
	public ExecutorService getGroupsUpdateThread()
	{
		return executor;
	}

	private void startGroupCacheUpdateThread()
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// The loop runs only when isLdapEnabled() is false.
				if(PTUtility.getSystemData().isLdapEnabled())
					return;
				
				// This loop defaults to 60 minutes, while the other readers of the same key
				// default to 5. A value of 0 stops the thread right after this.
				long updateIntervalM = ServiceLocator.appSettings().getAbsLong("ldap.user_group_refresh_interval_mins", 60);
				long sleepIntervalMS = DateUtils.minToMs(updateIntervalM);
				
				if (updateIntervalM == 0)
					return;

				while (true)
				{
					try
					{
						isGroupCacheThreadRunning = true; ////Adding this to synchronize access with project security cache update thread. 
						populateGroupsCache();
						isGroupCacheThreadRunning = false;

						// The cache is populated before the first sleep, unlike startUpdateThread,
						// which sleeps first.
						Thread.sleep(sleepIntervalMS);
					}
					catch (InterruptedException e)
					{
						// An interrupt restores the flag and ends the loop. Any other Throwable is
						// logged and the loop continues after the interval.
						log.info(Thread.currentThread().getName() + " has been shutdown");
						Thread.currentThread().interrupt();
						isGroupCacheThreadRunning = false; 
						break;
					}
					catch (Throwable t)
					{
						log.error("Unexpected error in method startGroupCacheUpdateThread while updating user's groups: " 
								+ t.getMessage(), t);
						isGroupCacheThreadRunning = false;
						if (!waitAfterError(sleepIntervalMS))
							break;
					}
				}
			}
		});
	}
	private void populateGroupsCache()
	{
		try
		{
			// Names are only ever added to a user's list here. A group the user left remains until
			// the entry expires.
			for (String groupName : definedGroups)
			{
				Set<DisplayName> userGroupMembers = TDSService.getGroupMembers(groupName, true);

				for (DisplayName displayName : userGroupMembers)
				{
					String userName = displayName.getName();
	
					// The key case must match at lookup. It is lowercased only while project
					// security is enabled.
					if(PTUtility.getSystemData().isProjectSecurityEnabled())
					{
						//Convert the names to lower case, this is only done when project security is enabled for case insensitive search.
						userName = userName.toLowerCase();
					}
					
					Element element = groupCache.get(userName);
					
					if(element != null)
					{
						List<String> groupNames = (List<String>) element.getValue();
						if(groupNames != null)
						{
							if(!groupNames.contains(groupName))
							{
								// A copy is changed, so readers of the cached list never see it change.
								groupNames = new ArrayList<String>(groupNames);
								groupNames.add(groupName);
							}
						}
						else
						{
							groupNames = new ArrayList<String>();
							groupNames.add(groupName);
						}
						// Putting a new Element also restarts that entry's time-to-live.
						groupCache.put(new Element(userName, groupNames)); 
					}
					else
					{
						List<String> groups = new ArrayList<String>();
						groups.add(groupName);
						groupCache.put(new Element(userName, groups));
					}
				}
			}
		}
		catch (NamingException e)
		{
			// One NamingException abandons the remaining groups for this pass.
			e.printStackTrace();
		}
	}
	
	/**
	 Call this method to refresh the cache for the given user.

	If the cache has no entry for the user, the groups are fetched right away; otherwise the user is queued for the next refresh.

	{@code LdapGroupUtils.getUsersGroups} is an expensive operation.

	@param userName
	 */
	public void updateUserGroupsCache(String userName)
	{
		Element element = groupCache.get(userName);

		long refreshIntervalMins = ServiceLocator.appSettings().getAbsLong("ldap.user_group_refresh_interval_mins", 5);
		
		//A refresh interval of 0 means no group caching needs to be done.
		if (element == null && refreshIntervalMins != 0) 
		{
			fetchGroupsFromLDAP(userName);
		}
		else
		{
			// queue the user for the next refresh
			users.add(userName);
		}
	}

	public List<String> getAUsersGroups(String user)
	{
		Element element = groupCache.get(user);
		if (element == null)
		{
			return Collections.emptyList();
		}
		List<String> groupNames = (List<String>) element.getValue();
		// Callers get a read-only view; a refresh replaces the cached list rather than changing it.
		return (groupNames == null || groupNames.size() == 0) ? Collections.<String> emptyList() : Collections.unmodifiableList(groupNames);
	}

	public List<String> getAUsersGroups(String user,boolean fetchGroups)
	{
		Element element = groupCache.get(user);
		
		if(element == null)
		{
			if(fetchGroups)
			{
				fetchGroupsFromLDAP(user);
				// Re-reads after the fetch, giving an empty list if nothing was stored.
				return getAUsersGroups(user);
			}
			else
			{
				return Collections.<String> emptyList();
			}
		}
		else
		{
			return getAUsersGroups(user);
		}
	}

	
	private void fetchGroupsFromLDAP(String userName)
	{
		List<String> groupNames = LdapGroupUtils.getUsersGroups(userName);
		groupCache.put(new Element(userName, groupNames)); // also caching empty groups list, so that next time no check for this user be made as caching task takes time.
	}

	private void startUpdateThread()
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				if(PTUtility.getSystemData().isLdapEnabled())
					return;

				long updateIntervalM = ServiceLocator.appSettings().getAbsLong("ldap.user_group_refresh_interval_mins", 5);
				long sleepIntervalMS = DateUtils.minToMs(updateIntervalM);
				
				if (updateIntervalM == 0)
					return;

				while (true)
				{
					try
					{
						// Sleeps first, so queued users wait at least one full interval. For
						// example, 5 minutes is 300,000 ms.
						Thread.sleep(sleepIntervalMS);

						isGroupCacheThreadRunning = true;
						// Removing during iteration is allowed on this concurrent set. A name
						// added mid-pass may wait for the next pass.
						for (String user : users)
						{
							fetchGroupsFromLDAP(user);
							users.remove(user);
						}
						isGroupCacheThreadRunning = false;
					}
					catch (InterruptedException t)
					{
						log.info(Thread.currentThread().getName() + " has been shutdown");
						Thread.currentThread().interrupt();

						isGroupCacheThreadRunning = false;
						break;
					}
					catch (Throwable t)
					{
						log.error("Unexpected error while updating user's groups: " + t.getMessage(), t);
						isGroupCacheThreadRunning = false;
					}
				}
			}
		});
	}
	
	public void startUpdateProjectSecurityMembersCacheThread()
	{
		// Runs only in per-user mode. With fixed groups, populateGroupsCache already covers
		// members.
		if(definedGroups != null && definedGroups.length>0 )  //Multiple group names separated by '|'.
			return;
		
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				log.info("Starting project security users group cache update thread.");
				
				long refreshIntervalMins = ServiceLocator.appSettings().getAbsLong("ldap.project_security_user_group_refresh_interval_mins", 5);
				long sleepIntervalMS = DateUtils.minToMs(refreshIntervalMins);
				
				if (refreshIntervalMins == 0 || !PTUtility.getSystemData().isProjectSecurityEnabled())
				{
					return;
				}

				while (true)
				{
					try
					{
						// Rechecked every pass, so disabling project security at runtime ends the
						// thread after its current sleep.
						while(refreshIntervalMins != 0 && PTUtility.getSystemData().isProjectSecurityEnabled()) //while loop for a case when project security configuration has been changed dynamically.
						{
							if(isGroupCacheThreadRunning )
							{
								//This means Group cache and Project Security Member cache update threads are overlapping.
								Thread.sleep(100); //Sleep for 100 ms for some entropy in threads and then retry.
							}
							else
							{
								List<String> potentialUserList = ProjectSecurityUsers.getAllPotentialUsers();
								for(String entityName : potentialUserList)
								{
									updateGroupCacheForProjectSecurityUser(entityName, new HashSet<String>());
								}
								log.info("Group cache updated for total of " + potentialUserList.size() + " project security users.");
								
								
								Thread.sleep(sleepIntervalMS);
							}
						}
						log.info("Project security is disabled now, stopping the thread.");
						return;
					}
					catch (InterruptedException t)
					{
						log.info(Thread.currentThread().getName() + " has been shutdown");
						Thread.currentThread().interrupt();
						break;
					}
					catch (Throwable t)
					{
						log.error("Unexpected error while updating project security user's groups: " + t.getMessage(), t);
						if (!waitAfterError(sleepIntervalMS))
							break;
					}
				}
			}
		});
	}

	/**
	 * Waits the interval after an unexpected error, as after a pass that succeeded. False when
	 * the wait is interrupted; the thread's interrupt flag is then restored.
	 */
	private static boolean waitAfterError(long sleepIntervalMS)
	{
		try
		{
			Thread.sleep(sleepIntervalMS);
			return true;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Updates the Ldap user group cache for a given entity. The entity could be a user or a group. A user is as usual fetched using LdapGroupUtils.getUsersGroups.
	 * In case of group this is more elaborate because groups may have nested sub-groups so the recursion must go deeper.
	 * @param entityName
	 * @param expandedGroups the groups already expanded for this entity, so that nested groups that hold each other end
	 */
	private void updateGroupCacheForProjectSecurityUser(String entityName, Set<String> expandedGroups)
	{
		// Groups are expanded recursively until users are reached, and each user's groups are then
		// fetched individually.
		if(TDSService.doesGroupExist(entityName))
		{
			if(!expandedGroups.add(entityName))
				return;

			try
			{
				Set<DisplayName> membersSet = LdapGroupUtils.getGroupMembers(entityName,true);
				
				for(DisplayName displayName : membersSet)
				{
					updateGroupCacheForProjectSecurityUser(displayName.getName(), expandedGroups);
				}
			}
			catch (NamingException e)
			{
				// A failing group is logged and skipped. The caller's loop continues with the
				// other entities.
				log.error("Unable to fetch information for the group: " + entityName);
			}
			catch(Exception e)
			{
				log.error("EXCEPTION: Unable to fetch information for the group: " + entityName,e);
			}
		}
		else
		{
			fetchGroupsFromLDAP(entityName);
		}
	}
}
