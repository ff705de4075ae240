/*
 * Answers privilege questions for a user by choosing, on each call, between a CM-based provider
 * and a group-based dynamic provider. The choice depends on whether system data reports project
 * security as enabled. With security on, the user's groups come from the LDAP user group cache and
 * are passed to the dynamic provider. The default constructor starts that dynamic provider only
 * when project security is on at construction. If the flag is on at call time but no dynamic
 * provider exists, the methods return empty lists.
 */
package com.torlavex.cs.dynamicroles;

import com.torlavex.cm.annotations.Version;
import com.torlavex.cs.caching.CmPrivilegeProvider;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.PeriodicThread;
import com.torlavex.cs.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

//////////////////////////////////////////////////////////////////////
/**
 * <p>
 * This class provides various privileges related functionality.
 */
//////////////////////////////////////////////////////////////////////
@Version("%full_filespec: PrivilegeProvider.java,17:java:W#1 %")
public class PrivilegeProvider
{
	private static final Logger									log	= Logger.getLogger(PrivilegeProvider.class);
	private final CmPrivilegeProvider					cmPrivilegeProvider;
	/**
	 * Null when project security was off at construction or when set to null; every method here
	 * that uses it checks for null first.
	 */
	private DynamicPrivilegeProvider	dynamicPrivilegeProvider;

	/////////////////////////////////////////////////////////////////////////
	/**
	 * Default constructor
	 */
	/////////////////////////////////////////////////////////////////////////
	public PrivilegeProvider()
	{
		cmPrivilegeProvider = new CmPrivilegeProvider();

		LdapDynamicPrivilegesMgr ldapDynamicPrivilegesMgr = ServiceLocator
				.ldapDynamicPrivilegesMgr();

		if (ldapDynamicPrivilegesMgr != null)
		{
			try
			{
				// The config object is only prepared when LDAP is disabled.
				if (PTUtility.getSystemData().isLdapEnabled() == false)
				{
					ldapDynamicPrivilegesMgr.initRdsConfigObject();
				}
			}
			catch (Exception e)
			{
				// The exception is logged and not rethrown, so construction still finishes and the
				// rest of the provider works.
				log
						.error("Unable create 'Config' object, some project security related funcionalities may not work properly.");
			}
		}

		if (PTUtility.getSystemData().isProjectSecurityEnabled())
		{
			dynamicPrivilegeProvider = DynamicPrivilegeProvider.start();
		}
		else
		{
			dynamicPrivilegeProvider = null;
		}
	}

	/////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor taking the privilege providers to use.
	 */
	/////////////////////////////////////////////////////////////////////////
	public PrivilegeProvider(DynamicPrivilegeProvider dynamicPrivilegeProvider,
			CmPrivilegeProvider cmPrivilegeProvider)
	{
		// Skips the config-object setup and the project-security check; a null dynamic provider
		// makes the security-on queries return empty lists.
		this.dynamicPrivilegeProvider = dynamicPrivilegeProvider;
		this.cmPrivilegeProvider = cmPrivilegeProvider;
	}

	/**
	 * With security off, the answer comes from the CM provider for the user and database; with it
	 * on, dbName is not used.
	 */
	public List<String> getAUsersGlobalPrivileges(String userId, String dbName)
	{
		if (!PTUtility.getSystemData().isProjectSecurityEnabled())
			return this.cmPrivilegeProvider.getAUsersPrivileges(userId, dbName);

		// Reads the cached groups without refreshing them, unlike
		// getAllPossiblePrivilegesForAUser.
		List<String> groups = ServiceLocator.ldapUserGroupCache().getAUsersGroups(userId);

		if (dynamicPrivilegeProvider != null)
		{
			return dynamicPrivilegeProvider.getAUsersGlobalPrivileges(userId, groups);
		}

		return new ArrayList<String>();
	}

	public List<String> getAllPossiblePrivilegesForAUser(String user, String db)
	{
		if (!PTUtility.getSystemData().isProjectSecurityEnabled())
			return this.cmPrivilegeProvider.getAUsersPrivileges(user, db);

		// Refreshes the user's cached groups only the first time, then marks the user so later
		// calls skip the LDAP update.
		if (!ProjectsUtils.isGroupCacheUpdatedForUser(user))
		{
			ServiceLocator.ldapUserGroupCache().updateUserGroupsCache(user);
			ProjectsUtils.setAsCroupCacheUpdated(user);
		}

		List<String> groups = ServiceLocator.ldapUserGroupCache().getAUsersGroups(user);

		// As for the global privileges, security on without a dynamic provider gives an empty list.
		if (dynamicPrivilegeProvider == null)
		{
			return new ArrayList<String>();
		}

		// Only privileges known to the lifecycle privilege map survive, so the result depends on
		// the current lifecycle configuration as well as the user's groups.
		List<String> validPrivileges = validateUsersPrivileges(dynamicPrivilegeProvider
				.getAllPossiblePrivilegesForAUser(user, groups));

		return new ArrayList<String>(validPrivileges);
	}

	public List<AssignedProject> getUsersAssignedProjects(String userId)
	{
		// Returns the immutable empty list, so callers must not add to the result.
		if (!PTUtility.getSystemData().isProjectSecurityEnabled())
			return Collections.emptyList();

		List<String> myGroupsList = ServiceLocator.ldapUserGroupCache().getAUsersGroups(userId);

		return dynamicPrivilegeProvider == null ? Collections.<AssignedProject> emptyList()
				: dynamicPrivilegeProvider.getUsersAssignedProjects(userId, myGroupsList);
	}

	/////////////////////////////////////////////////////////////////////////
	/**
	 * Checks if the given user is a CR process admin.
	 */
	/////////////////////////////////////////////////////////////////////////
	public boolean isCrProcessAdmin(String synergyUser, String database)
	{
		// The database admin is always a process admin
		if (synergyUser.equals(ServiceLocator.getLocalAdminService().getDatabaseAdmin()))
		{
			return true;
		}

		// The process admin role is looked up in the global privileges, so the database argument
		// matters only when project security is off.
		List<String> roles = getAUsersGlobalPrivileges(synergyUser, database);
		if (roles == null)
		{
			return false;
		}

		return roles.contains(PTUtility.getCRProcessSecurity().getProcessAdminRole());
	}

	public CmPrivilegeProvider getCmPrivilegeProvider()
	{
		return cmPrivilegeProvider;
	}

	/////////////////////////////////////////////////////////////////////////
	/**
	 * Notifies the dynamicPrivilegeProvider about user group changes.
	 */
	/////////////////////////////////////////////////////////////////////////
	public void updateDynamicPrivilegeCache()
	{
		if (dynamicPrivilegeProvider != null)
		{
			// Without a dynamic provider this does nothing; the periodic thread is not involved
			// here, unlike performOnDemandUpdate.
			dynamicPrivilegeProvider.performUpdateOnDemand();
		}
	}

	public void performOnDemandUpdate()
	{
		PeriodicThread.getInstance().performOnDemandUpdate(0);
	}

	public void setDynamicPrivilegeProvider(DynamicPrivilegeProvider dynamicPrivilegeProvider)
	{
		this.dynamicPrivilegeProvider = dynamicPrivilegeProvider;
	}

	public DynamicPrivilegeProvider getDynamicPrivilegeProvider()
	{
		return dynamicPrivilegeProvider;
	}

	private List<String> validateUsersPrivileges(List<String> privileges)
	{
		// The map is rebuilt through a new helper on every call; only its keys are used.
		Map<?, ?> lifeCyclePrivileges = new ManageRolesHelper().getPrivilegesForLifecycles();

		List<String> validPrivileges = new ArrayList<String>();

		// Order and duplicates are kept: input [a, b, a] with map keys {a} gives [a, a].
		for (String privilege : privileges)
		{
			if (lifeCyclePrivileges.keySet().contains(privilege))
			{
				validPrivileges.add(privilege);
			}
		}

		return validPrivileges;
	}

}
