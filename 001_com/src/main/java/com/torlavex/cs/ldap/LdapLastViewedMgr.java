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

public class LdapLastViewedMgr {
	public static List<LastViewed> getLdapLastViewed(String user) throws NamingException, XMLStreamException {
		throw new UnsupportedOperationException("J10");
	}

	public static void setLdapLastViewed(String user, String xml) {
		throw new UnsupportedOperationException("J10");
	}

	public static String toXml(List<LastViewed> lastViewedList) throws XMLStreamException {
		throw new UnsupportedOperationException("J10");
	}
}
