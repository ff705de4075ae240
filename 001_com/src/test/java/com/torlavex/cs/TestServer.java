package com.torlavex.cs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.PasswordManager;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.directory.DirectoryServer;

/**
 * The server as its tests use it: the directory stand-in on a free port of 127.0.0.1 and the
 * server's classes started by Bootstrap.startup, as the container's listener starts them, on a
 * temporary copy of the web application (LDAP mode, with an ldap_config.xml pointing at the
 * directory whose password is set by hand, unencrypted, as an administrator may). Each test class runs in a JVM of its own (see the pom), so it starts the server
 * once, in the mode it needs: start() for LDAP mode, startInRdsMode() for RDS mode; the system
 * property server.type, set before, chooses the server type.
 */
public final class TestServer {
	/** the server's root directory: the temporary copy of the web application */
	public static File root;
	public static InMemoryDirectoryServer directory;
	/** ldap://127.0.0.1:port of the directory stand-in */
	public static String ldapUrl;

	private TestServer() {
	}

	/**
	 * The settings are pairs of [SYSTEM] keys and values that pt.cfg gets before start-up.
	 */
	public static synchronized void start(String... settings) throws Exception {
		start(true, true, settings);
	}

	/**
	 * LDAP mode with no directory configured yet.
	 */
	public static synchronized void startUnconfigured() throws Exception {
		start(true, false);
	}

	/**
	 * RDS mode, with the RDS connection stored in tds_config.xml.
	 */
	public static synchronized void startInRdsMode(String... settings) throws Exception {
		start(false, true, settings);
	}

	/**
	 * RDS mode with no RDS connection stored yet.
	 */
	public static synchronized void startInRdsModeUnconfigured() throws Exception {
		start(false, false);
	}

	private static void start(boolean ldapMode, boolean configured, String... settings) throws Exception {
		if (root != null) {
			return;
		}
		directory = DirectoryServer.start(0);
		ldapUrl = "ldap://127.0.0.1:" + directory.getListenPort();
		root = Files.createTempDirectory("server").toFile();
		copy(new File("src/main/webapp").toPath(), root.toPath());
		File ccmHome = new File("../stubs/ccm_home").getAbsoluteFile();
		System.setProperty("ccm.home", ccmHome.getPath());

		PTUtility.setRootDir(root.getPath());
		if (configured && ldapMode) {
			Files.write(new File(PTUtility.getWsconfigDir(), "ldap_config.xml").toPath(), ("<ldap-config><url>" + ldapUrl
					+ "</url><user-id>cn=ldapadmin,ou=Services,dc=example,dc=com</user-id><password-unencrypted>admin</password-unencrypted>"
					+ "<login-attribute>uid</login-attribute><search-base>ou=Users,dc=example,dc=com</search-base>"
					+ "<filter>objectClass=person</filter><search-sub-tree>false</search-sub-tree></ldap-config>").getBytes(StandardCharsets.UTF_8));
		}
		File ptCfg = new File(PTUtility.getWsconfigDir(), "pt.cfg");
		for (int i = 0; i < settings.length; i += 2) {
			setSystemSetting(ptCfg, settings[i], settings[i + 1]);
		}
		if (!ldapMode) {
			setSystemSetting(ptCfg, "ldap_enabled", "false");
		}
		if (configured && !ldapMode) {
			Files.write(new File(PTUtility.getWsconfigDir(), "tds_config.xml").toPath(), ("<tds-config><url>" + rdsUrl()
					+ "</url><user>cn=ldapadmin,ou=Services,dc=example,dc=com</user><password>" + new PasswordManager().encrypt("admin")
					+ "</password></tds-config>").getBytes(StandardCharsets.UTF_8));
		}

		Bootstrap.startup(root, ccmHome, "test", "http", "localhost", 8080, "/cs");
	}

	/**
	 * Waits, at most 10 s, until the post-start-up tasks (3.5 s after start-up) have run.
	 */
	public static void awaitPostStartupTasks() throws InterruptedException {
		for (int i = 0; i < 100 && PTUtility.getSystemData().getSharedPreferenceUpdater() == null; i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * The RDS connection's URL: the directory stand-in, rooted at its base.
	 */
	public static String rdsUrl() {
		return ldapUrl + "/" + DirectoryServer.BASE_DN;
	}

	/**
	 * Sets a [SYSTEM] setting of the server's pt.cfg and reloads the configuration, as an edit
	 * of the file and a reload do.
	 */
	public static void setSystemSetting(String key, String value) throws Exception {
		setSystemSetting(new File(PTUtility.getWsconfigDir(), "pt.cfg"), key, value);
		PTUtility.getSystemData().loadConfigurationFiles();
	}

	private static void setSystemSetting(File ptCfg, String key, String value) throws IOException {
		String text = new String(Files.readAllBytes(ptCfg.toPath()), StandardCharsets.UTF_8);
		Matcher matcher = Pattern.compile("(?m)^(\\s*" + Pattern.quote(key) + "\\s*=).*$").matcher(text);
		if (!matcher.find()) {
			throw new IllegalArgumentException("pt.cfg has no setting " + key);
		}
		text = matcher.replaceFirst(Matcher.quoteReplacement(matcher.group(1) + value));
		Files.write(ptCfg.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void copy(final Path from, final Path to) throws IOException {
		Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				Files.createDirectories(to.resolve(from.relativize(dir).toString()));
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
				return FileVisitResult.CONTINUE;
			}
		});
	}
}
