package com.torlavex.cs.homepage;

import java.util.List;

/**
 * The names of the admin-defined home pages assigned to a user, a group or {Everyone Else}.
 */
public class HomePageAssignment {
	private final String name;
	private final List<String> homePages;

	public HomePageAssignment(String name, List<String> homePages) {
		this.name = name;
		this.homePages = homePages;
	}

	public String getName() {
		return name;
	}

	public List<String> getHomePages() {
		return homePages;
	}
}
