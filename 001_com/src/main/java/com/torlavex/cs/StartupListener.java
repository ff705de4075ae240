package com.torlavex.cs;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the server when the servlet container starts the web application, and stops it with
 * the application. The web application's directory is the server's root; the CM home, protocol,
 * host and port come from the system properties ccm.home, server.protocol, server.host and
 * server.port, or else from the context parameters of the same names.
 */
public class StartupListener implements ServletContextListener {
	@Override
	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();
		Bootstrap.startup(new File(context.getRealPath("/")), new File(setting(context, "ccm.home")), context.getServerInfo(),
				setting(context, "server.protocol"), setting(context, "server.host"), Integer.parseInt(setting(context, "server.port")),
				context.getContextPath());
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		Bootstrap.shutdown();
	}

	private static String setting(ServletContext context, String name) {
		return System.getProperty(name, context.getInitParameter(name));
	}
}
