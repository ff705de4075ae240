/*
 * Writes the names of the shared configuration's reports to a JSON file in the shared folder under
 * the wsconfig directory, but only while the app setting shared_preferences.outsource is true.
 * initialize creates the folder, filesExist tells whether the file is there, and the create method
 * rebuilds the file from the shared configuration. Each write replaces the whole file. The setting
 * is read again on every call rather than kept.
 */
package com.torlavex.cs.util;

import com.torlavex.cs.cmapi.CcmApi;
import com.torlavex.cs.cmapi.CcmApiException;
import com.torlavex.cs.config.ConfigFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * With the app setting shared_preferences.outsource on, keeps a JSON list of the shared
 * configuration's reports in WEB-INF/wsconfig/shared/shared_reports.json.
 */
public class SharedPreferencesOutsourcer {
	private static final Logger log = Logger.getLogger(SharedPreferencesOutsourcer.class);

	private File getDirectory() {
		return new File(PTUtility.getWsconfigDir(), "shared");
	}

	private File getReportsFile() {
		return new File(getDirectory(), "shared_reports.json");
	}

	public void initialize() {
		if (isEnabled()) {
			getDirectory().mkdirs();
		}
	}

	public boolean isEnabled() {
		return ServiceLocator.appSettings().getBoolean("shared_preferences.outsource", false);
	}

	public boolean filesExist() {
		return getReportsFile().isFile();
	}

	/**
	 * Writes the report names of the shared configuration, read on the database of the admin's
	 * session, as {"reports":["name",...]}.
	 */
	public void createSharedReportsJsonFileFromSharedPreferences(String adminToken) {
		if (!isEnabled()) {
			return;
		}
		String database = null;
		try {
			// A null token or a failed session lookup leaves database null, and the shared
			// configuration is then asked for with a null database.
			database = adminToken == null ? null : new CcmApi().GetActiveUserInfo(adminToken).getDatabase();
		} catch (CcmApiException e) {
			log.info("No admin session for the shared reports file: " + e.getMessage());
		}
		ConfigFile shared = PTUtility.getSystemData().getSharedCfgForRead(database, new PTError(), false);
		if (shared == null) {
			log.error("No shared configuration to write the shared reports file from.");
			return;
		}
		StringBuilder json = new StringBuilder("{\"reports\":[");
		for (Enumeration reports = shared.EnumRelReport(); reports.hasMoreElements();) {
			String name = (String) reports.nextElement();
			// Backslashes are escaped before quotes, so the backslash added for a quote is not
			// doubled: the name ab"c is written as "ab\"c".
			json.append('"').append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			// The comma is written only when another name follows, so there is no trailing comma
			// and no reports give {"reports":[]}.
			if (reports.hasMoreElements()) {
				json.append(',');
			}
		}
		json.append("]}");
		// The folder is made again here because initialize may have run while the setting was off.
		getDirectory().mkdirs();
		// Any earlier file is truncated. A failed write is only logged, so the caller sees no
		// difference from success.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(getReportsFile()), StandardCharsets.UTF_8)) {
			out.write(json.toString());
		} catch (IOException e) {
			log.error("Failed to write " + getReportsFile() + ": " + e.getMessage());
		}
	}
}
