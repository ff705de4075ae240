/*
 * Runs the server-property tag the way a JSP page would, and compares the printed text for each
 * property against the running test server. The tag is given a minimal page context whose writer
 * collects its output, and `print` drives one tag through doStartTag and returns that text. The
 * second test rewrites configuration files and changes the server type through `setServerType`. It
 * restores the standalone type in a finally block, so later tests see the default.
 */
package com.torlavex.cs.taglibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.el.ELContext;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.Tag;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.config.ServerTypeService;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

/**
 * The server-property tag as a page runs it, on the test server (standalone, LDAP mode).
 */
public class ServerPropertyTagTest {
	@BeforeClass
	public static void startServer() throws Exception {
		// Starts once for the whole class; both tests read properties of this one server.
		TestServer.start();
	}

	/**
	 * Uses a fresh page and tag on each call, so output from one property never mixes with the
	 * next; the tag must return SKIP_BODY, since it has no body to evaluate.
	 */
	private static String print(String property) throws Exception {
		Page page = new Page();
		ServerPropertyTag tag = new ServerPropertyTag();
		tag.setPageContext(page);
		tag.setProperty(property);
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		return page.out.text.toString();
	}

	/**
	 * Looks up the server's own resource text, so expected messages follow its locale instead of
	 * being hard-coded.
	 */
	private static String text(String key, Object... params) {
		return PTUtility.getSystemData().getResourceString(key, params);
	}

	@Test
	public void printsEveryPropertyOfTheRunningServer() throws Exception {
		// The home path is printed with a trailing separator.
		assertEquals(TestServer.root.getPath() + File.separator, print("change_home"));
		assertEquals(new File("../stubs/ccm_home").getAbsolutePath(), print("Synergy_Home"));
		assertEquals(TestServer.ldapUrl, print("tds_url"));
		assertEquals("http://localhost:8080/help/index.jsp", print("help_server_url"));
		assertEquals("en_US", print("system_locale"));
		// Depends on the JVM's default zone, so the expected value is computed the same way
		// instead of being fixed.
		assertEquals(TimeZone.getDefault().getDisplayName(), print("time_zone"));
		assertEquals("Development (dev_process.xml)", print("installed_process"));
		assertEquals("dev_process", print("process_package"));
		// Only the shape is checked, for example "1,024 MB of 2,048 MB", since the memory figures
		// change from run to run.
		assertTrue(print("memory_usage").matches("[\\d,]+ MB of [\\d,]+ MB"));
		// Checked as a lower bound, because the number of live threads can change between the
		// tag's count and this one.
		assertTrue(Integer.parseInt(print("thread_count")) >= Thread.activeCount());
		assertEquals("", print("disabled_hosts"));
		File ptCfg = new File(PTUtility.getWsconfigDir(), "pt.cfg");
		// Appends two host sections: old1 with enabled=false and old2 with no settings at all; the
		// next check expects both to be listed as disabled.
		write(ptCfg, new String(Files.readAllBytes(ptCfg.toPath()), StandardCharsets.UTF_8) + "[HOST old1]\nenabled=false\n[HOST old2]\n");
		// Reloads the configuration, so the tag sees the appended hosts.
		PTUtility.getSystemData().loadConfigurationFiles();
		// The two hosts may be printed in either order, so both orders are accepted.
		assertTrue(print("disabled_hosts").matches("old1, old2|old2, old1"));
		assertEquals("2", print("database_count"));
		// A standalone server prints nothing for server_info.
		assertEquals("", print("server_info"));
		try {
			print("no_such");
			fail();
		} catch (JspTagException e) {
			// The message names the property in upper case, NO_SUCH for no_such.
			assertEquals(text("invalidServerPropertyX", "NO_SUCH"), e.getMessage());
		}
	}

	@Test
	public void printsTheServersOfACentralOrRemoteServer() throws Exception {
		File wsconfig = new File(PTUtility.getWsconfigDir());
		try {
			setServerType("central");
			// A central server with no remote servers configured prints the resource text for
			// none.
			assertEquals(text("none"), print("server_info"));
			write(new File(wsconfig, "remote_servers.cfg"), "zeta|http://zeta:8080/cs\nAlpha|http://alpha:8080/cs\n");
			// Each server is printed by name only and followed by <br/>; Alpha comes before zeta,
			// although the file lists zeta first.
			assertEquals("Alpha<br/>zeta<br/>", print("server_info"));

			setServerType("remote");
			write(new File(wsconfig, "cluster_info.properties"), "cluster_guid=c1\ncentral_server_name=hq\n");
			PTUtility.getSystemData().initializeClusterInfo();
			// A remote server with cluster info but no central server URL still prints none.
			assertEquals(text("none"), print("server_info"));
			write(new File(PTUtility.getSystemDir(), "sync.properties"), "central_server.urls=http://hq:8080/cs\n");
			ServiceLocator.syncSettings().reload();
			// Once the sync settings list a central URL, the central server name from the cluster
			// info is printed.
			assertEquals("hq", print("server_info"));
		} finally {
			// Restores the default type even when an assertion fails, so later tests run
			// standalone.
			setServerType("standalone");
		}
	}

	/**
	 * Sets the property first and then loads the type service again, which is what makes the new
	 * type take effect.
	 */
	private static void setServerType(String type) {
		System.setProperty("server.type", type);
		ServiceLocator.setServerTypeService(ServerTypeService.load());
	}

	/**
	 * Replaces the whole file with the text as UTF-8, and creates the file if it does not exist.
	 */
	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A page context whose only part the tag uses is its writer. */
	static class Page extends PageContext {
		/**
		 * Collects the tag's output; every other member of this context does nothing, or returns
		 * null or 0.
		 */
		final Out out = new Out();
		@Override public JspWriter getOut() { return out; }
		@Override public void initialize(Servlet s, ServletRequest q, ServletResponse r, String e, boolean n, int b, boolean f) {}
		@Override public void release() {}
		@Override public HttpSession getSession() { return null; }
		@Override public Object getPage() { return null; }
		@Override public ServletRequest getRequest() { return null; }
		@Override public ServletResponse getResponse() { return null; }
		@Override public Exception getException() { return null; }
		@Override public ServletConfig getServletConfig() { return null; }
		@Override public ServletContext getServletContext() { return null; }
		@Override public void forward(String url) {}
		@Override public void include(String url) {}
		@Override public void include(String url, boolean flush) {}
		@Override public void handlePageException(Exception e) {}
		@Override public void handlePageException(Throwable t) {}
		@Override public void setAttribute(String n, Object v) {}
		@Override public void setAttribute(String n, Object v, int s) {}
		@Override public Object getAttribute(String n) { return null; }
		@Override public Object getAttribute(String n, int s) { return null; }
		@Override public Object findAttribute(String n) { return null; }
		@Override public void removeAttribute(String n) {}
		@Override public void removeAttribute(String n, int s) {}
		@Override public int getAttributesScope(String n) { return 0; }
		@Override public Enumeration<String> getAttributeNamesInScope(int s) { return null; }
		@Override public ExpressionEvaluator getExpressionEvaluator() { return null; }
		@Override public VariableResolver getVariableResolver() { return null; }
		@Override public ELContext getELContext() { return null; }
	}

	/** Writes everything printed to text. */
	static class Out extends JspWriter {
		final StringWriter text = new StringWriter();
		/**
		 * Buffer size 0 and no autoflush: nothing is buffered, so flush and clear have nothing to
		 * do.
		 */
		Out() { super(0, false); }
		@Override public void write(char[] c, int off, int len) { text.write(c, off, len); }
		/**
		 * A null string is written as "null" through String.valueOf instead of throwing.
		 */
		@Override public void print(String s) { text.write(String.valueOf(s)); }
		/**
		 * Every print overload leads into print(String), so all output ends up in text.
		 */
		@Override public void print(Object o) { print(String.valueOf(o)); }
		@Override public void print(boolean b) { print(String.valueOf(b)); }
		@Override public void print(char c) { print(String.valueOf(c)); }
		@Override public void print(int i) { print(String.valueOf(i)); }
		@Override public void print(long l) { print(String.valueOf(l)); }
		@Override public void print(float f) { print(String.valueOf(f)); }
		@Override public void print(double d) { print(String.valueOf(d)); }
		@Override public void print(char[] c) { print(new String(c)); }
		/**
		 * Writes "\n" instead of the platform line separator.
		 */
		@Override public void newLine() { print("\n"); }
		@Override public void println() { newLine(); }
		@Override public void println(String s) { print(s); newLine(); }
		@Override public void println(Object o) { print(o); newLine(); }
		@Override public void println(boolean b) { print(b); newLine(); }
		@Override public void println(char c) { print(c); newLine(); }
		@Override public void println(int i) { print(i); newLine(); }
		@Override public void println(long l) { print(l); newLine(); }
		@Override public void println(float f) { print(f); newLine(); }
		@Override public void println(double d) { print(d); newLine(); }
		@Override public void println(char[] c) { print(c); newLine(); }
		@Override public void clear() {}
		@Override public void clearBuffer() {}
		@Override public void flush() {}
		@Override public void close() {}
		/**
		 * No buffer space remains, which matches the zero-size buffer passed to the superclass.
		 */
		@Override public int getRemaining() { return 0; }
	}
}
