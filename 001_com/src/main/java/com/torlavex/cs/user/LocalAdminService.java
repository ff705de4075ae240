package com.torlavex.cs.user;

import com.torlavex.cs.util.LoginException;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The server's local administrator, whose credentials are the app settings local_admin.user and
 * local_admin.password ("sha256:" salt ":" SHA-256 of salt and password, both Base64), and the
 * CM system's database admin (the setting database_admin).
 */
public class LocalAdminService {
	private LocalAdminService() {
	}

	public static LocalAdminService getInstance() {
		return new LocalAdminService();
	}

	public String getLocalAdminUserId() {
		return ServiceLocator.appSettings().getString("local_admin.user", "admin");
	}

	public String getDatabaseAdmin() {
		return ServiceLocator.appSettings().getString("database_admin", "ccm_root");
	}

	/**
	 * Throws LoginException with the authenticationFailed text unless the password is the local
	 * admin's.
	 */
	public void authenticate(String password) throws LoginException {
		String[] stored = ServiceLocator.appSettings().getString("local_admin.password", "").split(":");
		if (password == null || stored.length != 3 || !stored[0].equals("sha256")
				|| !MessageDigest.isEqual(Base64.getDecoder().decode(stored[2]), hash(Base64.getDecoder().decode(stored[1]), password))) {
			throw new LoginException(PTUtility.getSystemData().getResourceString("authenticationFailed"));
		}
	}

	static byte[] hash(byte[] salt, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			return digest.digest(password.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
