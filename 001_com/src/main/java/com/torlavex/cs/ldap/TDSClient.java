package com.torlavex.cs.ldap;

import com.torlavex.cs.util.PTUtility;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;

/**
 * The server's JNDI connection to the RDS. The context is rooted at the base DN of the RDS URL,
 * so names are relative to it.
 */
public class TDSClient {
	private static final Logger log = Logger.getLogger(TDSClient.class);
	private static final TDSClient instance = new TDSClient();

	private volatile DirContext tdsCtx;

	public static TDSClient getInstance() {
		return instance;
	}

	/**
	 * Null while no RDS connection is configured.
	 */
	public DirContext getTdsCtx() {
		return tdsCtx;
	}

	/**
	 * Connects with the given parameters; the new connection replaces the current one, and a
	 * failure leaves none.
	 */
	public synchronized void initializeTDS(TDSConnectionParameters parameters) throws TDSConnectionException {
		close();
		try {
			tdsCtx = connect(parameters.getUrl(), parameters.getUser(), parameters.getPassword());
			log.info("Connected to the RDS at " + parameters.getUrl());
		} catch (NamingException e) {
			log.error("Cannot connect to the RDS at " + parameters.getUrl() + ": " + e.getMessage());
			throw new TDSConnectionException(PTUtility.getSystemData().getResourceString(
					e instanceof AuthenticationException ? "authenticationFailed" : "tdsConnectionCheck"));
		}
	}

	/**
	 * A new context on the RDS connection, for one caller's use; the caller closes it. A lost
	 * connection is made again from the stored parameters. Throws when the RDS cannot be reached.
	 */
	public DirContext getDerivedContext() throws NamingException {
		DirContext ctx = tdsCtx;
		if (ctx != null) {
			try {
				return (DirContext) ctx.lookup("");
			} catch (CommunicationException e) {
				// JNDI does not restore a closed connection
				log.info("The RDS connection was lost: " + e.getMessage());
			}
		}
		return (DirContext) reconnect(ctx).lookup("");
	}

	private synchronized DirContext reconnect(DirContext failed) throws NamingException {
		if (tdsCtx != null && tdsCtx != failed) {
			return tdsCtx;
		}
		TDSConnectionParameters parameters = TDSInformation.getInstance().getTdsConnectionParameters();
		if (parameters.getUrl() == null) {
			throw new ConfigurationException("The RDS connection is not configured.");
		}
		close();
		tdsCtx = connect(parameters.getUrl(), parameters.getUser(), parameters.getPassword());
		return tdsCtx;
	}

	synchronized void close() {
		if (tdsCtx != null) {
			try {
				tdsCtx.close();
			} catch (NamingException e) {
				log.debug("Closing the RDS connection failed: " + e.getMessage());
			}
			tdsCtx = null;
		}
	}

	/**
	 * A context bound as the given user (a DN) at the URL; a missing user or password is refused
	 * rather than bound anonymously.
	 */
	static DirContext connect(String url, String principal, String password) throws NamingException {
		if (url == null || url.isEmpty()) {
			throw new ConfigurationException("No RDS URL is set.");
		}
		if (principal == null || principal.isEmpty() || password == null || password.isEmpty()) {
			throw new AuthenticationException("A user and a password are required.");
		}
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, principal);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put("com.sun.jndi.ldap.connect.timeout", "10000");
		return new InitialDirContext(env);
	}
}
