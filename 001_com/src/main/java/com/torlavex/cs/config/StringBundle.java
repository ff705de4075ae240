/*
 * Message-text bundles are read lazily, one properties file per name, and kept in a shared static
 * map until reloadAll empties it. Lookups return the stored text, with any parameters filled in by
 * MessageFormat.
 */
package com.torlavex.cs.config;

import com.torlavex.cs.util.PTUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The server's message texts, read from WEB-INF/wsconfig/strings/<name>.properties (UTF-8).
 * Parameters are filled in with MessageFormat; a missing key gives the key itself.
 */
public class StringBundle {
	private static final Logger log = Logger.getLogger(StringBundle.class);

	private static final String DEFAULT = "default";
	private static final Map<String, StringBundle> bundles = new ConcurrentHashMap<String, StringBundle>();

	private final Properties texts = new Properties();

	private StringBundle(String name) {
		File file = new File(PTUtility.getWsconfigDir() + "strings", name + ".properties");
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			texts.load(in);
		} catch (IOException e) {
			// The bundle stays empty but is still cached by forName, so every lookup returns its
			// key until reloadAll.
			log.error("Failed to read the message texts " + file + ": " + e.getMessage());
		}
	}

	public static StringBundle getDefault() {
		return forName(DEFAULT);
	}

	/**
	 * The first request for a name reads its file; later requests get the cached instance.
	 */
	public static StringBundle forName(String name) {
		StringBundle bundle = bundles.get(name);
		if (bundle == null) {
			bundle = new StringBundle(name);
			bundles.put(name, bundle);
		}
		return bundle;
	}

	/**
	 * Drops the loaded bundles, so that each is read again when next asked for.
	 */
	public static void reloadAll() {
		bundles.clear();
	}

	public String getResourceString(String key) {
		// Without parameters the text is returned raw, not passed through MessageFormat, so quotes
		// and braces stay exactly as stored.
		return texts.getProperty(key, key);
	}

	public String getResourceString(String key, Object param) {
		return getResourceString(key, new Object[] { param });
	}

	public String getResourceString(String key, Object param1, Object param2) {
		return getResourceString(key, new Object[] { param1, param2 });
	}

	public String getResourceString(String key, Object[] params) {
		String text = texts.getProperty(key);
		// For example, text "Found {0} items" with params {5} gives "Found 5 items". A missing key
		// returns the key unformatted.
		return text == null ? key : MessageFormat.format(text, params);
	}
}
