package com.torlavex.cs.ldap;

import com.torlavex.cs.user.UserInfo;
import com.torlavex.cs.util.PTUtility;

import java.util.Collections;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Session sharing: the token of a user's session is recorded in the user's Change data in the
 * RDS (scSsoToken), where the servers that share sessions find it.
 */
public class TdsSsoTokenUtils {
	private static final Logger log = Logger.getLogger(TdsSsoTokenUtils.class);

	public static void manageSsoToken(String token) {
		UserInfo userInfo = token == null ? null : PTUtility.getSessionTable().getUserInfo(token);
		if (userInfo == null) {
			return;
		}
		try {
			TDSService.setChangeDataAttributes(userInfo.getUser(), Collections.singletonMap("scSsoToken", token));
		} catch (NamingException e) {
			log.error("Cannot record the session token of " + userInfo.getUser() + " in the RDS: " + e.getMessage());
		}
	}
}
