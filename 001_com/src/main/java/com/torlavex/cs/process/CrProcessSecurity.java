package com.torlavex.cs.process;

import com.torlavex.cs.XmlMgrBase;
import com.torlavex.cs.util.PTUtility;

import java.io.File;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * The security of the installed CR process, read from cr_process.xml of the system directory:
 * its root element names the process (name) and its admin role (admin_role).
 */
public class CrProcessSecurity {
	private static final Logger log = Logger.getLogger(CrProcessSecurity.class);

	private String processName;
	private String processAdminRole;

	public CrProcessSecurity() {
		File file = new File(PTUtility.getSystemDir(), "cr_process.xml");
		if (!file.exists()) {
			return;
		}
		try {
			Element process = XmlMgrBase.loadDocument(file).getDocumentElement();
			processName = process.getAttribute("name");
			processAdminRole = process.getAttribute("admin_role");
		} catch (Exception e) {
			log.error("Cannot read the CR process " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Null when no CR process is installed.
	 */
	public String getInstalledProcessName() {
		return processName;
	}

	public String getProcessAdminRole() {
		return processAdminRole;
	}
}
