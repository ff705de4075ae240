package com.torlavex.cs.util;

import com.hcl.ds.ldap.LdapUtil;
import com.torlavex.cm.errorapi.CcmException;
import com.torlavex.cs.DatabaseUnavailableException;
import com.torlavex.cs.ldap.TDSClient;

/**
 * The checks and the session opening of a log-in.
 */
public class LoginUtils {
	private LoginUtils() {
	}

	/**
	 * Throws unless the directory that users log in against is configured.
	 */
	public static void performPreLoginCheck() throws LoginException {
		boolean configured = PTUtility.getSystemData().isLdapEnabled() ? LdapUtil.isLDAPConfigured() : TDSClient.getInstance().getTdsCtx() != null;
		if (!configured) {
			throw new LoginException(PTUtility.getSystemData().getResourceString("tdsConnectionCheck"));
		}
	}

	/**
	 * Opens the user's session on the local database and returns its token. Every session needs
	 * a licence checked out from the licence manager; a user session (not userType Admin) also
	 * needs the database online.
	 */
	public static String authorizeOnLocalDatabase(String user, String database, String clientId, String userType) throws LoginException {
		if (!"Admin".equals(userType)
				&& (!PTUtility.getSystemData().isCcmDatabase(database) || !ServiceLocator.databaseInfoProvider().isDatabaseOnline(database))) {
			throw new DatabaseUnavailableException("Database " + database + " is not available.");
		}
		try {
			ServiceLocator.licenseManager().checkoutUserLicense(user, database);
		} catch (LicensingException e) {
			throw new LoginException(e.getMessage(), e);
		}
		try {
			return PTUtility.getSessionTable().openSession(user, database, "Admin".equals(userType) ? "Admin" : "User");
		} catch (CcmException e) {
			throw new LoginException(PTUtility.getSystemData().getResourceString("nonChangeUser", user), e);
		}
	}
}
