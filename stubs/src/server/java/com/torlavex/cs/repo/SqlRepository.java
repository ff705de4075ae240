/*
 * Stand-in for the SQL repository of CRs of the larger server, which this code only creates and refreshes.
 */
package com.torlavex.cs.repo;

import com.torlavex.cs.Connections;

public class SqlRepository {
	public SqlRepository(Connections connections, Attypes attypes) {
	}

	public void refresh() {
	}
}
