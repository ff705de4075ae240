package com.torlavex.cs.process;

import com.torlavex.cs.util.PTUtility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * The package directory (packages.cfg lists the installed packages, one per line, fields
 * separated by Delimiter) and the template directory.
 */
public class PackageInstaller {
	private static final Logger log = Logger.getLogger(PackageInstaller.class);

	public static final String Delimiter = "|";

	private PackageInstaller() {
	}

	public static String getBasePackageDir() {
		return PTUtility.getPackagesDir();
	}

	public static String getBaseTemplateDir() {
		return PTUtility.getWsconfigDir() + "templates" + File.separator;
	}

	public static void PrintError(String message) {
		log.error(message);
	}

	/**
	 * The file's text, or "" when it cannot be read (logged when logErrors is set).
	 */
	public static String ReadFile(String fileName, boolean logErrors) {
		try {
			return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			if (logErrors) {
				PrintError("Cannot read " + fileName + ": " + e.getMessage());
			}
			return "";
		}
	}
}
