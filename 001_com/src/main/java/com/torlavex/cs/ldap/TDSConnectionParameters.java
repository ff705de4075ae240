package com.torlavex.cs.ldap;

import com.torlavex.cs.ChangeRuntimeException;
import com.torlavex.cs.util.PasswordManager;

import org.apache.log4j.Logger;

/**
 * The RDS connection: its URL (with the base DN, e.g. ldap://host:389/dc=example,dc=com), the
 * admin user's DN and the password, which is kept encrypted.
 */
public class TDSConnectionParameters {
	private static final Logger log = Logger.getLogger(TDSConnectionParameters.class);

	private String url;
	private String user;
	private String password;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	/**
	 * With encrypt false the password is taken as already encrypted.
	 */
	public void setPassword(String password, boolean encrypt) {
		this.password = encrypt && password != null ? new PasswordManager().encrypt(password) : password;
	}

	/**
	 * The password as stored, encrypted.
	 */
	String getEncryptedPassword() {
		return password;
	}

	/**
	 * The plain password; empty when it cannot be decrypted.
	 */
	String getPassword() {
		try {
			return password == null ? "" : new PasswordManager().decrypt(password);
		} catch (ChangeRuntimeException e) {
			log.error("Failed to decrypt the RDS user's password.", e);
			return "";
		}
	}
}
