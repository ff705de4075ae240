/*
 * Stand-in for the CM system: its databases, their users and each user's roles, read from the
 * data file etc/databases.cfg of the CM home, and the sessions it opens for them.
 */
package stubs.cm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.torlavex.cm.errorapi.CcmException;

public class CmSystem {
	private static CmSystem instance;

	private final File ccmHome;
	/** database, then user, then the user's roles there, in the order of the data file */
	private final Map<String, Map<String, List<String>>> roles = new LinkedHashMap<String, Map<String, List<String>>>();
	private final AtomicInteger sessionCount = new AtomicInteger();

	private CmSystem(File ccmHome) throws CcmException {
		this.ccmHome = ccmHome;
		File file = new File(ccmHome, "etc" + File.separator + "databases.cfg");
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new CcmException("Cannot read " + file, e);
		}
		// database|user|role,role
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\\|", -1);
			if (fields.length != 3) {
				throw new CcmException("Malformed line in " + file + ": " + line);
			}
			Map<String, List<String>> users = roles.get(fields[0]);
			if (users == null) {
				users = new LinkedHashMap<String, List<String>>();
				roles.put(fields[0], users);
			}
			users.put(fields[1], fields[2].isEmpty() ? Collections.<String> emptyList() : Arrays.asList(fields[2].split(",")));
		}
	}

	/**
	 * The CM system of the CM home named by the system property ccm.home.
	 */
	public static synchronized CmSystem getInstance() throws CcmException {
		String home = System.getProperty("ccm.home");
		if (home == null) {
			throw new CcmException("The CM home (system property ccm.home) is not set.");
		}
		File ccmHome = new File(home).getAbsoluteFile();
		if (instance == null || !instance.ccmHome.equals(ccmHome)) {
			instance = new CmSystem(ccmHome);
		}
		return instance;
	}

	public List<String> getDatabases() {
		return new ArrayList<String>(roles.keySet());
	}

	public boolean hasDatabase(String database) {
		return roles.containsKey(database);
	}

	/**
	 * The users of a database; empty for a database the system does not have.
	 */
	public List<String> getUsers(String database) {
		Map<String, List<String>> users = roles.get(database);
		return users == null ? Collections.<String> emptyList() : new ArrayList<String>(users.keySet());
	}

	/**
	 * The user's roles in a database; empty when the user has none there.
	 */
	public List<String> getRoles(String database, String user) {
		Map<String, List<String>> users = roles.get(database);
		List<String> userRoles = users == null ? null : users.get(user);
		return userRoles == null ? Collections.<String> emptyList() : new ArrayList<String>(userRoles);
	}

	/**
	 * Opens a session of the user on the database and returns its address; refused for a user
	 * without a role there.
	 */
	public String openSession(String database, String user) throws CcmException {
		if (!hasDatabase(database)) {
			throw new CcmException("Database " + database + " is not available.");
		}
		if (getRoles(database, user).isEmpty()) {
			throw new CcmException("User " + user + " has no role in database " + database + ".");
		}
		return "localhost:" + sessionCount.incrementAndGet() + ":" + user + "@" + database;
	}
}
