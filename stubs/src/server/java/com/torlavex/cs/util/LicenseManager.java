/*
 * Stand-in for the client of the licence server. Every checkout is refused: no licence server can
 * be had here, and the licence check stays in force.
 */
package com.torlavex.cs.util;

public interface LicenseManager {
	void start();

	String getSupportId();

	String getSupportPassword();

	/**
	 * Checks out the licence of a user session; throws when the licence server refuses it.
	 */
	void checkoutUserLicense(String user, String database) throws LicensingException;

	void checkoutCentralLicenses(String clusterGuid, int remoteServerCount) throws LicensingException;

	void destroyLicProcess();

	void shutdown();
}
