package com.torlavex.cs.homepage;

/**
 * A home page: its name, the database it belongs to (null or empty: every database), its content
 * and whether the admin defined it.
 */
public class HomePage {
	private final String name;
	private final String databaseName;
	private final String content;
	private final boolean adminDefined;

	public HomePage(String name, String databaseName, String content, boolean adminDefined) {
		this.name = name;
		this.databaseName = databaseName;
		this.content = content == null ? "" : content;
		this.adminDefined = adminDefined;
	}

	public String getName() {
		return name;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getContent() {
		return content;
	}

	public boolean isAdminDefined() {
		return adminDefined;
	}
}
