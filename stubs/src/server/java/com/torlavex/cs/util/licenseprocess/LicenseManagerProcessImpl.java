/*
 * Stand-in for the client of a separate licence process. No licence process can be started
 * here, so starting it fails, as it does when the process cannot run.
 */
package com.torlavex.cs.util.licenseprocess;

import com.torlavex.cs.util.LicenseManagerImpl;

public class LicenseManagerProcessImpl extends LicenseManagerImpl {
	public LicenseManagerProcessImpl() {
		super(null);
	}

	@Override
	public void start() {
		throw new IllegalStateException("The licence process cannot be started.");
	}
}
