package com.torlavex.cs.ldap;

import com.torlavex.cs.user.DisplayName;

import java.util.List;
import java.util.Set;

import javax.naming.NamingException;

public class LdapGroupUtils {
	public static List<String> getUsersGroups(String user) {
		throw new UnsupportedOperationException("J11");
	}

	public static Set<DisplayName> getGroupMembers(String entity, boolean useCache) throws NamingException {
		throw new UnsupportedOperationException("J11");
	}
}
