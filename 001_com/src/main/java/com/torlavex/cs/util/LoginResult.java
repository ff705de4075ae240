/*
 * A plain mutable holder: each field keeps its Java default (false, 0 or null) until a setter
 * fills it, and no field is derived from or checked against another. A caller fills it in while
 * logging a user in and then reads it back, so the class itself decides nothing. The getters hand
 * back the stored references as they are, so the database map and its role vectors stay shared
 * with whoever set them.
 */
package com.torlavex.cs.util;

import java.util.Map;
import java.util.Vector;

/**
 * The outcome of a log-in: success or the error message, the session token, and the user's
 * databases with their web roles.
 */
public class LoginResult {
	/**
	 * These two flags are independent, so a passing pre-login check does not set authSuccess.
	 */
	private boolean authSuccess;
	private boolean preLoginCheckSuccess;
	private String errorMessage;
	private String synergyUserName;
	private String token;
	private boolean passwordExpired;
	private boolean passwordReset;
	private boolean canUserChangePassword;
	private String passwordPolicy;
	private int daysToExpire;
	/**
	 * Maps each database name to its roles; it stays null, not empty, until setDatabaseAndRole is
	 * called.
	 */
	private Map<String, Vector<String>> databaseAndRole;

	public boolean isAuthSuccess() {
		return authSuccess;
	}

	public void setAuthSuccess(boolean authSuccess) {
		this.authSuccess = authSuccess;
	}

	public boolean isPreLoginCheckSuccess() {
		return preLoginCheckSuccess;
	}

	public void setPreLoginCheckSuccess(boolean preLoginCheckSuccess) {
		this.preLoginCheckSuccess = preLoginCheckSuccess;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getSynergyUserName() {
		return synergyUserName;
	}

	public void setSynergyUserName(String synergyUserName) {
		this.synergyUserName = synergyUserName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	public boolean isPasswordReset() {
		return passwordReset;
	}

	public void setPasswordReset(boolean passwordReset) {
		this.passwordReset = passwordReset;
	}

	public boolean isCanUserChangePassword() {
		return canUserChangePassword;
	}

	public void setCanUserChangePassword(boolean canUserChangePassword) {
		this.canUserChangePassword = canUserChangePassword;
	}

	public String getPasswordPolicy() {
		return passwordPolicy;
	}

	public void setPasswordPolicy(String passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

	/**
	 * Days left before the password expires; 0 when no expiry is near.
	 */
	public int getDaysToExpire() {
		return daysToExpire;
	}

	public Map<String, Vector<String>> getDatabaseAndRole() {
		return databaseAndRole;
	}

	public void setDatabaseAndRole(Map<String, Vector<String>> databaseAndRole) {
		this.databaseAndRole = databaseAndRole;
	}
}
