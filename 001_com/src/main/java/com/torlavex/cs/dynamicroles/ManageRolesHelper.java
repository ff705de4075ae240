package com.torlavex.cs.dynamicroles;

import java.util.Map;

public class ManageRolesHelper {
	public Map<String, ?> getPrivilegesForLifecycles() {
		throw new UnsupportedOperationException("J11");
	}
}
