/*
 * Sends fake requests to the wslet servlet's /update path and checks the JavaScript or HTML text
 * it writes back for package, security-data and directory-status queries. Request and response are
 * dynamic proxies: the request answers only the path and parameters, and the response collects the
 * written text and turns sendError into "error <status>". Sessions for an admin and a non-admin
 * user are opened once, and their tokens are passed as the token parameter. Tests that change the
 * server type or the packages folder undo the change in finally blocks.
 */
package com.torlavex.cs.wslet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.config.ServerTypeService;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

/**
 * WsletUpdate as a request to /wslet/update runs it, on the test server (standalone, LDAP mode)
 * with the sample packages: jdoe has ccm_admin, bsmith not.
 */
public class WsletUpdateTest {
	/**
	 * The line separator that ends each line the servlet writes; the expected strings are built
	 * with it.
	 */
	static final String NL = PTUtility.Line_Separator;
	/**
	 * Session tokens opened once in startServer and shared by all tests.
	 */
	static String admin;
	static String user;

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		admin = PTUtility.getSessionTable().openSession("jdoe", "/ccmdb/dev", "User");
		user = PTUtility.getSessionTable().openSession("bsmith", "/ccmdb/dev", "User");
	}

	/** The answer to /wslet/update with these parameters (name, value, ...), or "error <status>". */
	static String get(String... params) throws Exception {
		// Reads params as name, value pairs; an odd count throws at the last name, and a repeated
		// name keeps its last value.
		final Map<String, String> query = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			query.put(params[i], params[i + 1]);
		}
		final StringWriter body = new StringWriter();
		// Only getPathInfo, getParameterNames and getParameter are answered; any other request
		// method returns null, and the proxy throws NullPointerException if that method has a
		// primitive return type.
		HttpServletRequest request = proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getPathInfo") ? "/update"
				: m.getName().equals("getParameterNames") ? Collections.enumeration(query.keySet())
				: m.getName().equals("getParameter") ? query.get(a[0]) : null);
		// sendError writes "error" and the status to the same body. Each getWriter call wraps the
		// body in a new PrintWriter, which adds no buffering over a StringWriter, so the text
		// shows up without a flush.
		HttpServletResponse response = proxy(HttpServletResponse.class, (p, m, a) -> {
			if (m.getName().equals("sendError")) {
				body.write("error " + a[0]);
			}
			return m.getName().equals("getWriter") ? new PrintWriter(body) : null;
		});
		// Runs the servlet on this thread, so body holds the whole answer when doGet returns.
		new WsletServlet().doGet(request, response);
		return body.toString();
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * Builds one cell assignment in the servlet's format; row("T", 0, 1, "x") gives T[0][1] =
	 * unescape("…"); with x passed through escape16, followed by NL.
	 */
	static String row(String title, int i, int column, String value) {
		return title + "[" + i + "][" + column + "] = unescape(\"" + PTUtility.escape16(value) + "\");" + NL;
	}

	@Test
	public void answersEachPackageQuery() throws Exception {
		assertEquals("<OPTION>All</OPTION><OPTION>CSREPORT</OPTION><OPTION>CRPROCESS</OPTION><OPTION>CUSTOMIZATION</OPTION>"
				+ "<OPTION>PATCH</OPTION><OPTION>LANGUAGE</OPTION>", get("CCM_PACKAGE", "PACKAGE_TYPES"));
		assertEquals(PTUtility.getPackagesDir(), get("CCM_PACKAGE", "PACKAGE_DIRECTORY"));

		// Each installed row has nine cells; the last cell joins version, product and type, each
		// followed by NL.
		String installed = get("CCM_PACKAGE", "CCM_INSTALLED", "token", admin);
		assertTrue(installed.startsWith("var CCM_INSTALLED = new Array();" + NL + "CCM_INSTALLED[0] = new Array();" + NL
				+ row("CCM_INSTALLED", 0, 0, "base_reports") + row("CCM_INSTALLED", 0, 1, "2024-03-04 09:12")
				+ row("CCM_INSTALLED", 0, 2, "ccm_root") + row("CCM_INSTALLED", 0, 3, "7.2.1") + row("CCM_INSTALLED", 0, 4, "Change")
				+ row("CCM_INSTALLED", 0, 5, "CSREPORT") + row("CCM_INSTALLED", 0, 6, "Standard CR reports")
				+ row("CCM_INSTALLED", 0, 7, "CSREPORT") + row("CCM_INSTALLED", 0, 8, "7.2.1" + NL + "Change" + NL + "CSREPORT" + NL)));
		assertTrue(installed.contains(row("CCM_INSTALLED", 1, 0, "dev_process")) && installed.contains(row("CCM_INSTALLED", 2, 0, "ui_branding")));

		String available = get("CCM_PACKAGE", "CCM_AVAILABLE", "token", admin);
		// In available rows that joined text sits in cell 1, ahead of the description, and not in
		// the last cell.
		assertTrue(available.contains(row("CCM_AVAILABLE", 0, 0, "fix_2024_06") + row("CCM_AVAILABLE", 0, 1, "7.2.1.6" + NL + "Change" + NL + "PATCH" + NL)
				+ row("CCM_AVAILABLE", 0, 2, "Fixes the sorting of query results by date." + NL) + row("CCM_AVAILABLE", 0, 3, "7.2.1.6")
				+ row("CCM_AVAILABLE", 0, 4, "Change") + row("CCM_AVAILABLE", 0, 5, "PATCH")));
		// Exactly four packages are available to the admin, since there is no row 4.
		assertTrue(available.contains(row("CCM_AVAILABLE", 1, 0, "german_lang")) && available.contains(row("CCM_AVAILABLE", 2, 0, "review_process"))
				&& available.contains(row("CCM_AVAILABLE", 3, 0, "weekly_reports")) && !available.contains("CCM_AVAILABLE[4]"));

		// The template list is asked for without a token.
		String templates = get("CCM_PACKAGE", "CCM_TEMPLATE");
		// File.list gives the folders in no fixed order
		assertTrue(templates.startsWith("var CCM_TEMPLATE = new Array();" + NL) && templates.contains("unescape(\"minimal\")")
				&& templates.contains("unescape(\"standard\")") && templates.endsWith("CCM_TEMPLATE[1][2] = \"ReadMe not Required\";" + NL));

		// CR process packages: only for a user with ccm_admin, unless all are asked for
		assertFalse(get("CCM_PACKAGE", "CCM_INSTALLED", "token", user).contains("dev_process"));
		// The non-admin user sees the CR process package only through the all-installed query,
		// where it is row 1.
		assertTrue(get("CCM_PACKAGE", "CCM_ALL_INSTALLED", "token", user).contains(row("CCM_ALL_INSTALLED", 1, 0, "dev_process")));
		assertFalse(get("CCM_PACKAGE", "CCM_AVAILABLE", "token", user).contains("review_process"));
		assertTrue(get("CCM_PACKAGE", "CCM_ALL_AVAILABLE", "token", user).contains(row("CCM_ALL_AVAILABLE", 2, 0, "review_process")));
		// An unknown package query and a request with no parameters are both answered with error
		// 500.
		assertEquals("error 500", get("CCM_PACKAGE", "NO_SUCH"));
		assertEquals("error 500", get());
	}

	@Test
	public void offersOnlyItsOwnPackageTypesOnARemoteServer() throws Exception {
		// On a remote server the CSREPORT and CRPROCESS types are not offered, and only two
		// packages remain available.
		System.setProperty("server.type", "remote");
		ServiceLocator.setServerTypeService(ServerTypeService.load());
		try {
			assertEquals("<OPTION>All</OPTION><OPTION>CUSTOMIZATION</OPTION><OPTION>PATCH</OPTION><OPTION>LANGUAGE</OPTION>",
					get("CCM_PACKAGE", "PACKAGE_TYPES"));
			String available = get("CCM_PACKAGE", "CCM_ALL_AVAILABLE", "token", admin);
			assertTrue(available.contains(row("CCM_ALL_AVAILABLE", 1, 0, "german_lang")) && !available.contains("CCM_ALL_AVAILABLE[2]"));
		} finally {
			// Restores the standalone type even when an assertion fails.
			System.setProperty("server.type", "standalone");
			ServiceLocator.setServerTypeService(ServerTypeService.load());
		}
	}

	@Test
	public void usesDefaultsForMissingPackageFiles() throws Exception {
		// Adds a folder with no package files, and moves packages.cfg out of the packages folder
		// so that nothing counts as installed.
		File bare = new File(PTUtility.getPackagesDir(), "zz_bare");
		File cfg = new File(PTUtility.getPackagesDir(), "packages.cfg");
		File moved = new File(PTUtility.getWsconfigDir(), "packages.cfg.moved");
		// Both changes are needed; && skips the rename if the folder cannot be made.
		assertTrue(bare.mkdir() && cfg.renameTo(moved));
		try {
			// With packages.cfg gone, the installed answer is only the header line.
			assertEquals("var CCM_INSTALLED = new Array();" + NL, get("CCM_PACKAGE", "CCM_INSTALLED", "token", admin));
			String available = get("CCM_PACKAGE", "CCM_AVAILABLE", "token", admin);
			// every folder is available now; the bare one last, with the default version and type
			assertTrue(available.contains(row("CCM_AVAILABLE", 7, 0, "zz_bare") + row("CCM_AVAILABLE", 7, 1, "") + row("CCM_AVAILABLE", 7, 2, "")
					+ row("CCM_AVAILABLE", 7, 3, "5.3.1")) && available.endsWith(row("CCM_AVAILABLE", 7, 5, "CUSTOMIZATION")));
		} finally {
			// Puts the file back and removes the empty folder even when an assertion fails.
			moved.renameTo(cfg);
			bare.delete();
		}
	}

	@Test
	public void answersTheSecurityDataAsJavaScript() throws Exception {
		// Each CCM_ parameter asks for one variable; the version comes from the request and is
		// returned encoded inside unescape, so 2.1 "b" becomes 2.1%20%22b%22, while role and user
		// come from the session.
		assertEquals("var token=\"" + admin + "\";" + NL + "var template_version= unescape(\"2.1%20%22b%22\");" + NL
				+ "var role= unescape(\"User\");" + NL + "var user= unescape(\"jdoe\");" + NL,
				get("CCM_SECURITY_DATA", "", "CCM_TOKEN", "", "CCM_VERSION", "2.1 \"b\"", "CCM_ROLE", "", "CCM_USER", "", "token", admin));
		// Without those parameters each variable is written as a plain empty string, except the
		// version, which falls back to "2.0".
		assertEquals("var token=\"\";" + NL + "var template_version=\"2.0\";" + NL + "var role=\"\";" + NL + "var user=\"\";" + NL,
				get("CCM_SECURITY_DATA", "", "token", admin));
	}

	@Test
	public void answersWhetherTheDirectoryIsDown() throws Exception {
		assertEquals("var tds_down= false;" + NL, get("TDS_DOWN", ""));
		// Shutting down the directory must change the answer without a server restart.
		TestServer.directory.shutDown(true);
		assertEquals("var tds_down= true;" + NL, get("TDS_DOWN", ""));
	}
}
