package com.torlavex.cs.util;

import com.torlavex.cm.errorapi.CcmException;
import com.torlavex.cs.cmapi.CcmApi;
import com.torlavex.cs.cmapi.CcmApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import stubs.cm.CmSystem;

/**
 * Access to the users of the CM system's databases, and the server's data log ts_data.xml.
 */
public class DbUtils {
	private static final Logger log = Logger.getLogger(DbUtils.class);

	private static PrintWriter dataLog;

	private DbUtils() {
	}

	/**
	 * Opens the data log ts_data.xml of the directory, recording the start.
	 */
	public static synchronized void CreateDataLog(String directory) {
		new File(directory).mkdirs();
		try {
			dataLog = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(directory, "ts_data.xml"), true), StandardCharsets.UTF_8));
			dataLog.println("<ts_data started=\"" + new Date() + "\">");
			dataLog.flush();
		} catch (IOException e) {
			log.error("Cannot open the data log in " + directory + ": " + e.getMessage());
		}
	}

	public static synchronized void closeDataLog() {
		if (dataLog != null) {
			dataLog.println("</ts_data>");
			dataLog.close();
			dataLog = null;
		}
	}

	/**
	 * Every user of the local databases, each once.
	 */
	public static List<String> getAllUsersFromAllDatabases() {
		List<String> users = new ArrayList<String>();
		try {
			CmSystem cm = CmSystem.getInstance();
			for (String database : PTUtility.getSystemData().getCcmDatabases().keySet()) {
				for (String user : cm.getUsers(database)) {
					if (!users.contains(user)) {
						users.add(user);
					}
				}
			}
		} catch (CcmException e) {
			log.error("Cannot read the CM system's users: " + e.getMessage());
		}
		return users;
	}

	/**
	 * The users that CRs of the session's database can be transitioned to: its users.
	 */
	public static List<String> getTransUsers(String token) throws CcmApiException, CcmException {
		return new ArrayList<String>(CmSystem.getInstance().getUsers(new CcmApi().GetActiveUserInfo(token).getDatabase()));
	}
}
