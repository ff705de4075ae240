/*
 * Stand-in for the sessions used to export data of the larger server, which this code only creates and hands on.
 */
package com.torlavex.cs.migrate;

import java.util.List;
import com.torlavex.cs.session.SystemDataTransactionSettings;

public class ExportSessions {
	public ExportSessions(List<String> hosts, SystemDataTransactionSettings settings) {
	}
}
