package com.torlavex.cs;

import com.torlavex.cm.errorapi.CcmException;
import com.torlavex.cs.cmapi.CcmApi;
import com.torlavex.cs.cmapi.CcmApiException;
import com.torlavex.cs.util.PTError;

import stubs.cm.CmSystem;

/**
 * Questions about the CM system asked on behalf of a session; failures go to the given PTError.
 */
public class ChangeApi {
	private final PTError error;

	public ChangeApi(PTError error) {
		this.error = error;
	}

	/**
	 * Whether the session's user has the CM role on any database of the CM system.
	 */
	public boolean ccmUserHasRoleAcrossDbs(String token, String role) {
		try {
			String user = new CcmApi().GetActiveUserInfo(token).getUser();
			CmSystem cm = CmSystem.getInstance();
			for (String database : cm.getDatabases()) {
				if (cm.getRoles(database, user).contains(role)) {
					return true;
				}
			}
		} catch (CcmApiException | CcmException e) {
			error.appendMessage(e.getMessage());
			error.setGeneralError();
		}
		return false;
	}
}
