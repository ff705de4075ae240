/*
 * Stand-in for the CR process service of the larger server, which this code only creates, loads and refreshes.
 */
package com.torlavex.cs.lifecycle;

import java.util.Collection;
import com.torlavex.cs.config.AttributeEntry;

public interface ProcessService {
	boolean loadProcess() throws Exception;

	void reloadCfgAttributes(Collection<AttributeEntry> attributes);
}
