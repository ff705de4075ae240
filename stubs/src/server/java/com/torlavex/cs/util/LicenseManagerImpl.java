/*
 * Stand-in for the in-process client of the licence server. No licence server can be reached
 * from here, so every checkout is refused.
 */
package com.torlavex.cs.util;

import org.apache.log4j.Logger;

public class LicenseManagerImpl implements LicenseManager {
	private static final Logger log = Logger.getLogger(LicenseManagerImpl.class);

	private final String licenseDataFile;

	public LicenseManagerImpl(String licenseDataFile) {
		this.licenseDataFile = licenseDataFile;
	}

	@Override
	public void start() {
		log.warn("No licence server could be reached (licence data: " + licenseDataFile + "); every licence checkout will be refused.");
	}

	@Override
	public String getSupportId() {
		return null;
	}

	@Override
	public String getSupportPassword() {
		return null;
	}

	@Override
	public void checkoutUserLicense(String user, String database) throws LicensingException {
		throw new LicensingException("No licence is available for user '" + user + "': the licence server refused the checkout.");
	}

	@Override
	public void checkoutCentralLicenses(String clusterGuid, int remoteServerCount) throws LicensingException {
		throw new LicensingException("No central server licence is available: the licence server refused the checkout.");
	}

	@Override
	public void destroyLicProcess() {
	}

	@Override
	public void shutdown() {
		log.info("Licence manager shut down.");
	}
}
