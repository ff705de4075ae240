package com.torlavex.cs.dynamicroles;

import java.util.List;

public class ProjectSecurityUsers {
	public static List<String> getAllPotentialUsers() {
		throw new UnsupportedOperationException("J11");
	}
}
