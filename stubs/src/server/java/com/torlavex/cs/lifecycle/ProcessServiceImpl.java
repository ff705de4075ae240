/*
 * Stand-in for the CR process service of the larger server, which this code only creates, loads and refreshes.
 */
package com.torlavex.cs.lifecycle;

import java.io.File;
import java.util.Collection;
import com.torlavex.cs.config.AttributeEntry;

public class ProcessServiceImpl implements ProcessService {
	private final File systemDir;

	public ProcessServiceImpl(File systemDir, XmlProcessLoader loader) {
		this.systemDir = systemDir;
	}

	/**
	 * A CR process is installed when the system directory holds its cr_process.xml.
	 */
	@Override
	public boolean loadProcess() {
		return new File(systemDir, "cr_process.xml").exists();
	}

	@Override
	public void reloadCfgAttributes(Collection<AttributeEntry> attributes) {
	}
}
