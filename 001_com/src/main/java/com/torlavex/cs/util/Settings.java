package com.torlavex.cs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A named group of server settings, read from the properties file &lt;name&gt;.properties of a
 * directory. A missing file or key gives the caller's default.
 */
public class Settings {
	private static final Logger log = Logger.getLogger(Settings.class);

	private final File file;
	private volatile Properties properties = new Properties();

	public Settings(File directory, String name) {
		this.file = new File(directory, name + ".properties");
		reload();
	}

	public void reload() {
		Properties loaded = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				loaded.load(in);
			} catch (IOException e) {
				log.error("Failed to read the settings file " + file + ": " + e.getMessage());
			}
		}
		properties = loaded;
	}

	public String getString(String key, String defaultValue) {
		String value = properties.getProperty(key);
		return value == null ? defaultValue : value.trim();
	}

	public int getInteger(String key, int defaultValue) {
		return (int) getLong(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		String value = getString(key, null);
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			log.warn("Setting " + key + " is not a number: " + value);
			return defaultValue;
		}
	}

	/**
	 * The setting as a non-negative number: a negative value counts as its absolute value.
	 */
	public long getAbsLong(String key, long defaultValue) {
		return Math.abs(getLong(key, defaultValue));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key, null);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
