package com.torlavex.cs.ldap;

import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.SecureFile;
import com.torlavex.cs.util.XMLService;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

/**
 * The RDS connection parameters, stored in wsconfig/tds_config.xml with the password encrypted;
 * the file is read on each use.
 */
public class TDSInformation {
	private static final Logger log = Logger.getLogger(TDSInformation.class);
	private static final TDSInformation instance = new TDSInformation();

	public static TDSInformation getInstance() {
		return instance;
	}

	private static String tdsFile() {
		return PTUtility.getWsconfigDir() + "tds_config.xml";
	}

	/**
	 * Configured and connected: parameters are known and the connection made with them is open.
	 */
	public boolean isTdsConfigured() {
		return isTDSParamsAvailable() && TDSClient.getInstance().getTdsCtx() != null;
	}

	public boolean isTDSParamsAvailable() {
		return getTdsConnectionParameters().getUrl() != null;
	}

	/**
	 * The stored parameters; without any, their values are null.
	 */
	public TDSConnectionParameters getTdsConnectionParameters() {
		TDSConnectionParameters parameters = new TDSConnectionParameters();
		try {
			Map<String, String> values = XMLService.readXML(tdsFile(), Arrays.asList("url", "user", "password"));
			parameters.setUrl(values.get("url"));
			parameters.setUser(values.get("user"));
			parameters.setPassword(values.get("password"), false);
		} catch (FileNotFoundException e) {
			log.debug("The RDS connection is not configured.");
		} catch (Exception e) {
			log.error("Failure while loading " + tdsFile() + ": " + e.getMessage());
		}
		return parameters;
	}

	/**
	 * Connects with the parameters and, once connected, stores them.
	 */
	public synchronized void setTdsInformation(TDSConnectionParameters parameters) throws TDSConnectionException {
		TDSClient.getInstance().initializeTDS(parameters);
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("comments", "\nThe RDS and its admin user. Changes apply when configuration data is reloaded or the server\n"
				+ "restarts; when this file is deleted, the RDS connection is asked for at Admin login.\n");
		values.put("root", "tds-config");
		values.put("url", parameters.getUrl());
		values.put("user", parameters.getUser());
		values.put("password", parameters.getEncryptedPassword());
		try {
			XMLService.saveXML(tdsFile(), values);
		} catch (XMLStreamException e) {
			log.error("Failed to write " + tdsFile() + ": " + e.getMessage());
			throw new TDSConnectionException(PTUtility.getSystemData().getResourceString("tdsXMLWriteFailure"));
		}
		SecureFile.secure(tdsFile());
	}

	/**
	 * Connects again with the stored parameters; without any, the connection is closed.
	 */
	public synchronized void reInitialize() {
		TDSConnectionParameters parameters = getTdsConnectionParameters();
		if (parameters.getUrl() == null) {
			TDSClient.getInstance().close();
			return;
		}
		try {
			TDSClient.getInstance().initializeTDS(parameters);
		} catch (TDSConnectionException e) {
			log.error("Change will be unable to contact the RDS: " + e.getMessage());
		}
	}
}
