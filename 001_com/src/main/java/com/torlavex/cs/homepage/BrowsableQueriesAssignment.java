package com.torlavex.cs.homepage;

import java.util.List;

/**
 * The names of the admin-defined browsable queries assigned to a user, a group or {Everyone Else}.
 */
public class BrowsableQueriesAssignment {
	private final String name;
	private final List<String> queries;

	public BrowsableQueriesAssignment(String name, List<String> queries) {
		this.name = name;
		this.queries = queries;
	}

	public String getName() {
		return name;
	}

	public List<String> getQueries() {
		return queries;
	}
}
