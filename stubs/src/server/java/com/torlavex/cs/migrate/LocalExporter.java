/*
 * Stand-in for the local exporter of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.migrate;

public class LocalExporter {
	public LocalExporter(ExportSessions sessions) {
	}
}
