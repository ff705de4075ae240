package com.torlavex.cs.ldap;

import com.torlavex.cs.homepage.BrowsableQueries;
import com.torlavex.cs.homepage.BrowsableQueryAssignments;
import com.torlavex.cs.homepage.HomePageAssignments;
import com.torlavex.cs.homepage.HomePages;
import com.torlavex.cs.report.LastViewed;
import com.torlavex.cs.user.UserInfo;

import java.util.List;

import javax.naming.NamingException;
import javax.xml.stream.XMLStreamException;

public class LdapHomePageMgr {
	public static HomePages getLdapHomePages(String user) throws NamingException, XMLStreamException {
		throw new UnsupportedOperationException("J10");
	}

	public static long getLdapHomePageTimeStamp(String user) throws NamingException {
		throw new UnsupportedOperationException("J10");
	}

	public static boolean setLdapHomePages(String user, String xml) throws NamingException {
		throw new UnsupportedOperationException("J10");
	}

	public static HomePages mergeUserWithAdminDefined(HomePages homePages, UserInfo ui) {
		throw new UnsupportedOperationException("J10");
	}
}
