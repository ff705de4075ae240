package com.torlavex.cs.dynamicroles;

import java.util.List;

public class DynamicPrivilegeProvider {
	public static DynamicPrivilegeProvider start() {
		throw new UnsupportedOperationException("J11");
	}

	public List<String> getAUsersGlobalPrivileges(String user, List<String> groups) {
		throw new UnsupportedOperationException("J11");
	}

	public List<String> getAllPossiblePrivilegesForAUser(String user, List<String> groups) {
		throw new UnsupportedOperationException("J11");
	}

	public List<AssignedProject> getUsersAssignedProjects(String user, List<String> groups) {
		throw new UnsupportedOperationException("J11");
	}

	public void performUpdateOnDemand() {
		throw new UnsupportedOperationException("J11");
	}
}
