package com.torlavex.cs.util;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import com.torlavex.cm.errorapi.CcmException;
import com.torlavex.cm.jrfc.router.CcmRouterFactory;
import com.torlavex.cs.config.SystemData;
import com.torlavex.cs.process.CrProcessSecurity;
import com.torlavex.cs.process.ObjectProcessSecurity;
import com.torlavex.cs.process.TaskProcessSecurity;
import com.torlavex.cs.session.CmSessionTable;

/**
 * The server's paths, its web address and the objects that start-up shares with the rest of the
 * server. Every directory path ends with a separator. The root directory is the web
 * application's: WEB-INF/wsconfig holds the configuration and WEB-INF/wsconfig/system the
 * settings.
 */
public class PTUtility {
	private static final Logger log = Logger.getLogger(PTUtility.class);

	public static final String File_Separator = File.separator;
	public static final String Line_Separator = System.getProperty("line.separator");

	private static final String LOG_APPENDER = "serverLog";

	private static volatile String rootDir;
	private static volatile String ccmHome;
	private static volatile String contextRoot = "";
	private static volatile String serverProtocol = "http";
	private static volatile String serverName = "localhost";
	private static volatile int serverPort;
	private static volatile String baseUrl;
	private static volatile String ccmRouterAddress;
	private static volatile String licensingLibraryPath;
	private static volatile String trapezeWsfilesDir;
	private static volatile String buildNumber;
	private static volatile boolean debug;
	private static volatile String supportId;
	private static volatile String supportPassword;

	private static volatile SystemData systemData;
	private static volatile StringProvider stringProvider;
	private static volatile CrProcessSecurity crProcessSecurity;
	private static volatile TaskProcessSecurity taskProcessSecurity;
	private static volatile ObjectProcessSecurity objectProcessSecurity;
	private static volatile CmSessionTable sessionTable;

	private PTUtility() {
	}

	private static String dir(String path) {
		return path.endsWith(File_Separator) ? path : path + File_Separator;
	}

	/**
	 * Also sets the system property change.temp.dir to the temp directory, where the ehcache
	 * configurations keep their disk stores.
	 */
	public static void setRootDir(String dir) {
		rootDir = dir(dir);
		System.setProperty("change.temp.dir", getTempDir());
	}

	/**
	 * The server's root directory.
	 */
	public static String getChangeHome() {
		return rootDir;
	}

	public static String getWebInfDir() {
		return rootDir + "WEB-INF" + File_Separator;
	}

	public static String getWsconfigDir() {
		return getWebInfDir() + "wsconfig" + File_Separator;
	}

	public static String getSystemDir() {
		return getWsconfigDir() + "system" + File_Separator;
	}

	public static String getFormsDir() {
		return getWsconfigDir() + "forms" + File_Separator;
	}

	public static String getPackagesDir() {
		return getWsconfigDir() + "packages" + File_Separator;
	}

	public static String getLogDir() {
		return getWebInfDir() + "logs" + File_Separator;
	}

	public static String getSyncLogDir() {
		return getLogDir() + "sync" + File_Separator;
	}

	/**
	 * Where the server's disk caches live.
	 */
	public static String getTempDir() {
		return getWebInfDir() + "temp" + File_Separator;
	}

	/**
	 * The marker file whose presence enables the OSLC API.
	 */
	public static File getOslcFile() {
		return new File(getSystemDir(), "oslc_enabled");
	}

	public static void setCcmHome(String home) {
		ccmHome = home;
	}

	public static String getCcmHome() {
		return ccmHome;
	}

	public static void setServerPort(int port) {
		serverPort = port;
		updateBaseUrl();
	}

	public static void setContextRoot(String root) {
		contextRoot = root == null ? "" : root;
		updateBaseUrl();
	}

	public static void setServerProtocol(String protocol) {
		serverProtocol = protocol;
		updateBaseUrl();
	}

	public static void setServerName(String name) {
		serverName = name;
		updateBaseUrl();
	}

	public static void updateBaseUrl() {
		baseUrl = serverProtocol + "://" + serverName + ":" + serverPort + contextRoot + "/";
	}

	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * The address of this server itself, whatever name its users reach it by.
	 */
	public static String getRealBaseUrl() {
		return serverProtocol + "://localhost:" + serverPort + contextRoot + "/";
	}

	/**
	 * The context root under which the server's pages are served.
	 */
	public static String getUrlVir() {
		return contextRoot;
	}

	/**
	 * Reads the CM router's address from the CM home.
	 */
	public static void setCcmRouterPort() {
		try {
			ccmRouterAddress = CcmRouterFactory.getCcmRouter(new File(ccmHome)).getAddress();
			log.info("\tccm router = " + ccmRouterAddress);
		} catch (CcmException e) {
			log.warn("No CM router address: " + e.getMessage());
		}
	}

	public static void setLicensingLibraryPath(String path) {
		licensingLibraryPath = path;
	}

	public static void setTrapezeWsfilesDir(String dir) {
		trapezeWsfilesDir = dir;
	}

	public static void setBuildNumber(String number) {
		buildNumber = number;
		log.info("\tBuild number: " + number);
	}

	public static void setDebug(boolean on) {
		debug = on;
	}

	public static boolean getDebug() {
		return debug;
	}

	public static void setSupportIdAndPassword(String id, String password) {
		supportId = id;
		supportPassword = password;
	}

	/**
	 * Adds the server log file of the directory to the root logger.
	 */
	public static void createLog(String logDir) {
		new File(logDir).mkdirs();
		try {
			FileAppender appender = new FileAppender(new PatternLayout("%d{ISO8601} %-5p [%t] %c{1} - %m%n"), logDir + "server.log", true);
			appender.setName(LOG_APPENDER);
			Logger.getRootLogger().removeAppender(LOG_APPENDER);
			Logger.getRootLogger().addAppender(appender);
		} catch (IOException e) {
			log.error("Cannot open the server log in " + logDir + ": " + e.getMessage());
		}
	}

	public static void closeLog() {
		Logger.getRootLogger().removeAppender(LOG_APPENDER);
	}

	/**
	 * Runs the script system_init of the system directory, when there is one, and waits for it.
	 */
	public static void executeSystemInitScript() throws IOException, InterruptedException {
		File script = new File(getSystemDir(), "system_init");
		if (!script.canExecute()) {
			return;
		}
		Process process = new ProcessBuilder(script.getAbsolutePath()).directory(new File(getSystemDir())).inheritIO().start();
		log.info("System init script ended with exit code " + process.waitFor());
	}

	public static void setSystemData(SystemData data) {
		systemData = data;
	}

	public static SystemData getSystemData() {
		return systemData;
	}

	public static void setStringProvider(StringProvider provider) {
		stringProvider = provider;
	}

	public static void setCRProcessSecurity(CrProcessSecurity security) {
		crProcessSecurity = security;
	}

	public static CrProcessSecurity getCRProcessSecurity() {
		return crProcessSecurity;
	}

	public static void setTaskProcessSecurity(TaskProcessSecurity security) {
		taskProcessSecurity = security;
	}

	public static void setObjectProcessSecurity(ObjectProcessSecurity security) {
		objectProcessSecurity = security;
	}

	public static void setSessionTable(CmSessionTable table) {
		sessionTable = table;
	}

	public static CmSessionTable getSessionTable() {
		return sessionTable;
	}

	/**
	 * Encodes text the way JavaScript's escape() does, so that the browser's unescape() gives it
	 * back: letters, digits and @*_+-./ stay, other characters below 256 become %XX and the rest
	 * %uXXXX.
	 */
	public static String escape16(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * The values of a delimited string, in order.
	 */
	public static Vector<String> parseValues(String values, String delimiter) {
		Vector<String> result = new Vector<String>();
		StringTokenizer tokenizer = new StringTokenizer(values, delimiter);
		while (tokenizer.hasMoreTokens()) {
			result.addElement(tokenizer.nextToken().trim());
		}
		return result;
	}

	/** The actions a template can take when its page loads. */
	public static final String[] ACTION_TYPES = { "NONE", "SUBMIT", "RELOAD", "CLOSE" };

	/**
	 * The index of the action in ACTION_TYPES, without regard to case; -1 for an unknown action
	 * and 0 (NONE) for none.
	 */
	public static int getActionType(String action) {
		if (action == null || action.trim().isEmpty()) {
			return 0;
		}
		for (int i = 0; i < ACTION_TYPES.length; i++) {
			if (ACTION_TYPES[i].equalsIgnoreCase(action.trim())) {
				return i;
			}
		}
		return -1;
	}
}
