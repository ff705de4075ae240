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

public class LdapBrowsableQueriesMgr {
	public static BrowsableQueries getLdapBrowsableQueries(String user) throws NamingException, XMLStreamException {
		throw new UnsupportedOperationException("J10");
	}

	public static long getLdapBrowseTimeStamp(String user) throws NamingException {
		throw new UnsupportedOperationException("J10");
	}

	public static boolean setLdapBrowsableQueries(String user, String xml) throws XMLStreamException {
		throw new UnsupportedOperationException("J10");
	}

	public static BrowsableQueries mergeUserWithAdminDefined(BrowsableQueries queries, UserInfo ui) {
		throw new UnsupportedOperationException("J10");
	}
}
