package com.torlavex.cs.cmapi;

import com.torlavex.cm.errorapi.CcmException;
import com.torlavex.cs.user.UserInfo;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The server's access to sessions: the session of a token, and the database admin's session on
 * a database.
 */
public class CcmApi {
	private static final Logger log = Logger.getLogger(CcmApi.class);

	/** the token of the database admin's session, by database */
	private static final Map<String, String> adminTokens = new ConcurrentHashMap<String, String>();

	public UserInfo GetActiveUserInfo(String token) throws CcmApiException {
		UserInfo userInfo = PTUtility.getSessionTable().getUserInfo(token);
		if (userInfo == null) {
			throw new CcmApiException("No active session for this token.");
		}
		return userInfo;
	}

	/**
	 * The token of the database admin's session on the database, opened when there is none;
	 * null when it cannot be opened.
	 */
	public String activateDatabaseAdmin(String database) {
		if (database == null) {
			return null;
		}
		String token = adminTokens.get(database);
		if (token != null && PTUtility.getSessionTable().getUserInfo(token) != null) {
			return token;
		}
		try {
			token = PTUtility.getSessionTable().openSession(ServiceLocator.getLocalAdminService().getDatabaseAdmin(), database, "Admin");
			adminTokens.put(database, token);
			return token;
		} catch (CcmException e) {
			log.warn("Cannot open the database admin's session on " + database + ": " + e.getMessage());
			return null;
		}
	}
}
