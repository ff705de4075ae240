/*
 * Stand-in for the JDBC connections of the CR repository of the larger server, which this code only creates and hands on.
 */
package com.torlavex.cs;

public class Connections {
	private final String dataSourcesFile;

	public Connections(String dataSourcesFile) {
		this.dataSourcesFile = dataSourcesFile;
	}
}
