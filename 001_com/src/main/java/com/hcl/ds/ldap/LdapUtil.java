/*
 * Builds and persists the LDAP connection settings and reports whether LDAP is set up. Every
 * method works on one file path, fixed when the class loads. save writes that file through
 * XMLService from a key-to-value map and then passes the path to SecureFile.secure.
 * isLDAPConfigured combines the file check with the system LDAP-enabled flag.
 */
package com.hcl.ds.ldap;

import com.torlavex.cs.ldap.TDSConnectionException;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.SecureFile;
import com.torlavex.cs.util.XMLService;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class LdapUtil
{
	/**
	 * Resolved once at class load. The directory string is joined straight to the file name, and
	 * no separator is added here.
	 */
	private static final String ldapFile = PTUtility.getWsconfigDir() + "ldap_config.xml";

	/**
	 * Tells whether LDAP configuration file exists or not.
	 * 
	 * @return true if yes and otherwise false.
	 */
	public static boolean isLdapConfigFileExists()
	{
		// File.exists returns false both when the file is absent and when its presence cannot be
		// determined.
		return (new File(ldapFile)).exists() ? true : false;
	}

	/**
	 * Tells whether LDAP is already configured.
	 * 
	 * @return true if yes and otherwise false.
	 */
	public static boolean isLDAPConfigured()
	{
		boolean isConfigured = false;

		// Both conditions must hold, so with LDAP disabled a file left on disk still reports not
		// configured. Short-circuit evaluation then skips the file check entirely.
		if (PTUtility.getSystemData().isLdapEnabled() && isLdapConfigFileExists())
			isConfigured = true;

		return isConfigured;
	}
	
	/**
	 * Saves LDAP connection parameters.
	 * 
	 * @param params
	 *            LDAP connection parameters
	 * @throws TDSConnectionException
	 */
	public static void save(LDAPConnectionParameters params) throws TDSConnectionException
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("\n");
			sb.append("Indicates the DS server and admin user, which are used for user");
			sb.append("\n");
			sb.append("authentication and to store user data.");
			sb.append("\n");
			sb.append("\n");
			sb.append("Changes to this file are applied when configuration data is reloaded or the");
			sb.append("\n");
			sb.append("server is restarted. Alternatively, this file may be deleted and Rational");
			sb.append("\n");
			sb.append("Change will prompt for DS configuration at Admin login.");
			sb.append("\n");
			sb.append("\n");
			sb.append("To override the existing encrypted password, delete the password tag");
			sb.append("\n");
			sb.append("and replace it with a password-unencrypted tag with a clear text password.");
			sb.append("\n");
			sb.append("The clear text password will be encrypted and removed the next time this file");
			sb.append("\n");
			sb.append("is accessed.");
			sb.append("\n");
			sb.append("\n");

			// A LinkedHashMap keeps insertion order, so saveXML receives the comment text and root
			// name before the connection fields.
			Map<String, String> ldapParams = new LinkedHashMap<String, String>();
			ldapParams.put("comments", sb.toString());
			ldapParams.put("root", "ldap-config");
			ldapParams.put("url", params.getUrl());
			ldapParams.put("user-id", params.getUserId());
			ldapParams.put("password", params.getUnDecryptedPassword());
			ldapParams.put("login-attribute", params.getLoginAttribute());
			ldapParams.put("search-base", params.getSearchBase());
			ldapParams.put("filter", params.getFilter());
			// The flag is stored as the literal text true or false.
			ldapParams.put("search-sub-tree", params.isSearchSubtree() ? "true" : "false");

			XMLService.saveXML(ldapFile, ldapParams);
		}
		catch (XMLStreamException exception)
		{
			// The stream error becomes a TDSConnectionException whose message is the
			// tdsXMLWriteFailure resource string.
			throw new TDSConnectionException(PTUtility.getSystemData().getResourceString("tdsXMLWriteFailure"));
		}

		// Runs only after saveXML returns normally, because the catch block always throws.
		SecureFile.secure(ldapFile);
	}
}
