/*
 * Builds LdapManager instances from LDAPConnectionParameters, using the same two 2000 timeout
 * arguments every time. testAndInitializeConnection checks new parameters, saves them through
 * LdapUtil and then rebuilds the shared manager from the stored configuration with init.
 * testConnection and isLdapUp check connectivity with a separate manager and leave the shared one
 * untouched. authenticate and listUsers create the shared manager on first use when it is still
 * null.
 */
package com.hcl.ds.ldap;

import com.hcl.cm.ldap.client.LdapException;
import com.hcl.cm.ldap.client.LdapManager;
import com.hcl.cm.ldap.client.LdapManagerFactory;
import com.hcl.cm.ldap.client.LdapUser;
import com.torlavex.cs.ldap.LdapCacheService;
import com.torlavex.cs.ldap.ProfileBean;
import com.torlavex.cs.ldap.TDSConnectionException;
import com.torlavex.cs.user.LocalAdminService;
import com.torlavex.cs.util.LoginException;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.SizeLimitExceededException;

import org.apache.log4j.Logger;

/**
 * Holds one static LdapManager shared by every caller. Each connect method replaces it; the
 * connection test uses a manager of its own.
 */
public class LdapServiceProvider {
	static LdapManager manager;
	private static Logger log = Logger.getLogger(LdapServiceProvider.class);
	public static void testAndInitializeConnection(LDAPConnectionParameters parameters)
	throws LdapException {
		String filter = parameters.getFilter();
		// An empty filter is passed to the factory as null. testConnection and init do the same,
		// but isLdapUp passes the filter unchanged.
		if(filter.length()==0) {
			filter =null;
		}
		// The shared manager is replaced before init runs, so if init throws, the untested manager
		// stays in place.
		manager = LdapManagerFactory.getInstance(parameters.getUrl(), parameters.getUserId(), parameters
				.getPassword().toCharArray(), parameters.getLoginAttribute(), parameters.getSearchBase(),
				filter, parameters.isSearchSubtree(), 2000, 2000);
		try {
			manager.init();
			// Parameters are saved only after a successful init. A TDSConnectionException from the
			// save is turned into a generic LdapException.
			LdapUtil.save(parameters);
			// Wait before re-initializing from the saved configuration
			Thread.sleep(4000);
			// init reloads the parameters from LDAPInformation and replaces the manager created
			// above. An interrupted wait skips this step, but the configuration has already been
			// saved.
			init();
			log.info("DS connection successful and ldap_config file created successfully");
		} catch (LdapException e) {
			log.error(e.getMessage());
			throw e;
		} catch (TDSConnectionException e) {
			throw new LdapException("Error while saving LDAP configuration file.");
		} catch (InterruptedException e) {
				e.printStackTrace();
		}
	}
	/**
	 * This version of the connection test tries to connect without creating the ldap_config
	 * file.
	 * @param parameters
	 * @return number of users found in the directory
	 * @throws LdapException
	 */
	public static int testConnection(LDAPConnectionParameters parameters)
	throws LdapException {
		int returnVal = 0;
		String filter = parameters.getFilter();
		if(filter.length()==0) {
			filter =null;
		}
		// The shared manager is left as it is, so later logins keep the saved parameters.
		LdapManager testManager = LdapManagerFactory.getInstance(parameters.getUrl(), parameters.getUserId(), parameters
				.getPassword().toCharArray(), parameters.getLoginAttribute(), parameters.getSearchBase(),
				filter, parameters.isSearchSubtree(), 2000, 2000);
		try {
			testManager.init();
			// Listing failures are logged inside getUserCount, so a working connection with a
			// failed listing still returns 0.
			returnVal = getUserCount(testManager);
			log.info("DS connection successful and ldap_config file not created");
		} catch (LdapException e) {
			log.error(e.getMessage());
			throw e;
		}
		return returnVal;
	}
	/**
	 * Reports true unless init throws an LdapException on a manager built from the stored
	 * parameters.
	 */
	public static boolean isLdapUp() {
		boolean returnVal = true;
		LDAPConnectionParameters ldapConnectionParameters = LDAPInformation.getInstance()
		.getLdapConnectionParameters();
		LdapManager ldapManager = LdapManagerFactory.getInstance(ldapConnectionParameters.getUrl(),ldapConnectionParameters.getUserId(), ldapConnectionParameters
				.getPassword().toCharArray(), ldapConnectionParameters.getLoginAttribute(),
				ldapConnectionParameters.getSearchBase(), ldapConnectionParameters.getFilter(),
				ldapConnectionParameters.isSearchSubtree(), 2000, 2000);
		try {
			ldapManager.init();
		} catch (LdapException e) {
			returnVal = false;
		}
		return returnVal; 
	}
	public static int getUserCount() {
		// Uses the shared manager without initializing it first, so this returns 0 until a
		// connection has been set up.
		return getUserCount(manager);
	}

	/**
	 * The number of users the given manager lists; 0 without a manager or when listing fails.
	 */
	private static int getUserCount(LdapManager ldapManager) {
		int users = 0;
		if (ldapManager != null){
			try {
				users = ldapManager.getAllUsers().size();
			} catch (LdapException e) {
				log.error(e.getMessage());
			}
		}
		return users;
	}
	public static void init() throws LdapException {
		LDAPConnectionParameters ldapConnectionParameters = LDAPInformation.getInstance()
				.getLdapConnectionParameters();
		String filter = null;
		try {
			// A null user ID means no parameters have been loaded, so the method fails before any
			// manager is built.
			if (ldapConnectionParameters.getUserId() == null)
				throw new LdapException(
						"Directory Server connection parameters are not initialised. Please check with administrator.");
			filter = ldapConnectionParameters.getFilter();
			if(filter.length()==0) {
				filter =null;
			}
			manager = LdapManagerFactory.getInstance(ldapConnectionParameters.getUrl(),
					ldapConnectionParameters.getUserId(), ldapConnectionParameters.getPassword()
							.toCharArray(), ldapConnectionParameters.getLoginAttribute(),
					ldapConnectionParameters.getSearchBase(), filter,
					ldapConnectionParameters.isSearchSubtree(), 2000, 2000);
			manager.init();
		} catch (LdapException e) {
			throw e;
		}
	}
	public static boolean authenticaticate(String userName, String password, String userType)
	throws LdapException {
		boolean success = false;
		try{

			// Admin logins are checked against the local admin account, not the directory. The
			// name must match the local admin ID, and a LoginException from the password check is
			// rethrown as an LdapException with the same message.
			if(userType.equals("Admin")) {
					LocalAdminService localAdminService = 
                  ServiceLocator.getLocalAdminService();
					if(!userName.equals(localAdminService.getLocalAdminUserId()))
					{
                  throw new LdapException(PTUtility.getSystemData().getResourceString("authenticationFailed"));
					}
					try
					{
						localAdminService.authenticate(password);
						success = true;
					}
					catch(LoginException e)
					{
						throw new LdapException(e.getMessage());
					}					
				} else {
						success = authenticate(userName, password);
		      }
		} catch (LdapException e) {
			throw e;
		}
		return success;
	}
	public static boolean authenticate(String userName, String password)
			throws LdapException {
          // The manager is created on first use, and init may throw if no parameters have been
          // loaded.
          if (manager == null){
        	  LdapServiceProvider.init();
          }
          try {
			// authenticateUser signals a failure by throwing, so this method returns true or
			// throws.
			manager.authenticateUser(userName, password.toCharArray());
		} catch (LdapException e) {
			throw e;
		}
			return true;
	}
		
		public static List<ProfileBean> listUsers() throws SizeLimitExceededException,
				CommunicationException {
			List<ProfileBean> beanList = new ArrayList<ProfileBean>();
			try {
				// Any LdapException, including one from init, is only logged, so the caller
				// receives an empty or partial list.
				if (manager == null)
					init();
				List<LdapUser> userList = manager.getAllUsers();
				for (int i = 0; i < userList.size(); i++) {
					Map<String, String> temporaryProfileCache = new HashMap<String, String>();
					ProfileBean bean = new ProfileBean();
					LdapUser user = userList.get(i);
					// For example, a display name of "Test User" with ID "tuser" becomes "Test
					// User (tuser)".
					String displayName = user.getDisplayname() + " (" + user.getUserId() + ")";
					// Users with a null or empty ID are skipped, so they are neither listed nor
					// cached.
					if (user.getUserId() != null) {
						if (user.getUserId().length() == 0) {
							continue;
						}
						bean.setReadSecurity(null);
						bean.setRolesByDatabase(ServiceLocator.privilegeProvider().getCmPrivilegeProvider()
								.getDatabaseToRolesForUser(user.getUserId()));
						bean.setSn(user.getSn());
						bean.setUid(user.getUserId());
						bean.setDisplayName(displayName);
						bean.setGivenName(user.getGivenName());
						bean.setMail("");
						beanList.add(bean);
						// Each user's cached profile is keyed by user ID. Address, email, fax and
						// phone are stored as empty strings, and mail is also blank on the bean.
						temporaryProfileCache.put("user_last_name", user.getSn());
						temporaryProfileCache.put("user_address", "");
						temporaryProfileCache.put("user_email", "");
						temporaryProfileCache.put("user_fax", "");
						temporaryProfileCache.put("user_phone", "");
						temporaryProfileCache.put("user_first_name", user.getGivenName());
						temporaryProfileCache.put("user_name", user.getCn());
						LdapCacheService.setTemporaryProfileCache(user.getUserId(), temporaryProfileCache);
					}
				}
			} catch (LdapException e) {
				log.error("Unable to list users." + e.getMessage());
			}
			return beanList;
		}
}
