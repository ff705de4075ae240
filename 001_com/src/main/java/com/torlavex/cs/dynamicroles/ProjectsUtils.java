package com.torlavex.cs.dynamicroles;

import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Project security set-up, and the users whose groups have been refreshed for it.
 */
public class ProjectsUtils {
	private static final Logger log = Logger.getLogger(ProjectsUtils.class);

	private static final Set<String> groupCacheUpdatedUsers = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	private ProjectsUtils() {
	}

	public static boolean isGroupCacheUpdatedForUser(String user) {
		return groupCacheUpdatedUsers.contains(user);
	}

	public static void setAsCroupCacheUpdated(String user) {
		groupCacheUpdatedUsers.add(user);
	}

	/**
	 * Makes sure that the RDS holds the Config object of project security; in LDAP mode there is
	 * no RDS to set up.
	 */
	public static void initCrDatabaseConfig() {
		if (PTUtility.getSystemData().isLdapEnabled()) {
			return;
		}
		try {
			ServiceLocator.ldapDynamicPrivilegesMgr().initRdsConfigObject();
		} catch (NamingException e) {
			log.error("Unable to create the 'Config' object in RDS: " + e.getMessage());
		}
	}

	/**
	 * Starts the privilege provider's project security part, or reloads its projects when it runs.
	 */
	public static void initOrReloadDynamicPrivilegeInfo() {
		PrivilegeProvider privilegeProvider = ServiceLocator.privilegeProvider();
		if (privilegeProvider.getDynamicPrivilegeProvider() == null) {
			privilegeProvider.setDynamicPrivilegeProvider(DynamicPrivilegeProvider.start());
		} else {
			privilegeProvider.updateDynamicPrivilegeCache();
		}
	}
}
