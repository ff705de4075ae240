package com.torlavex.cs.dynamicroles;

import java.util.List;

/**
 * A project that a user is a member of, directly or through a group, with the privileges it
 * gives the user.
 */
public class AssignedProject {
	private final String projectName;
	private final String database;
	private final List<String> privileges;

	public AssignedProject(String projectName, String database, List<String> privileges) {
		this.projectName = projectName;
		this.database = database;
		this.privileges = privileges;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getDatabase() {
		return database;
	}

	public List<String> getPrivileges() {
		return privileges;
	}
}
