/*
 * Holds the admin's home page assignments as separate user and group lists of HomePageAssignment,
 * with the time stamp of the stored data. The XML constructor fills two ordered name-to-page-list
 * maps through read and wraps each entry; toXml writes the lists back through write. Both helpers
 * take the item element name as a parameter. BrowsableQueryAssignments calls them with "query", so
 * a change to either helper changes both stored forms.
 */
package com.torlavex.cs.homepage;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * The admin's assignments of home pages to users ({Everyone Else} among them) and to groups.
 * Stored form: &lt;homePageAssignments&gt;&lt;user name=""&gt;&lt;homePage&gt;page&lt;/homePage&gt;...&lt;/user&gt;
 * &lt;group name=""&gt;...&lt;/group&gt;&lt;/homePageAssignments&gt;.
 */
public class HomePageAssignments {
	private final List<HomePageAssignment> userAssignments;
	private final List<HomePageAssignment> groupAssignments;
	private final long timeStamp;

	public HomePageAssignments() {
		this(new ArrayList<HomePageAssignment>(), new ArrayList<HomePageAssignment>(), 0);
	}

	public HomePageAssignments(HomePageAssignments other) {
		// Shallow copy: the lists are new, but they hold the same HomePageAssignment objects.
		this(new ArrayList<HomePageAssignment>(other.userAssignments), new ArrayList<HomePageAssignment>(
				other.groupAssignments), other.timeStamp);
	}

	public HomePageAssignments(String xml, long timeStamp) throws XMLStreamException {
		this(new ArrayList<HomePageAssignment>(), new ArrayList<HomePageAssignment>(), timeStamp);
		Map<String, List<String>> users = new LinkedHashMap<String, List<String>>();
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		read(xml, "homePage", users, groups);
		for (Map.Entry<String, List<String>> e : users.entrySet()) {
			userAssignments.add(new HomePageAssignment(e.getKey(), e.getValue()));
		}
		for (Map.Entry<String, List<String>> e : groups.entrySet()) {
			groupAssignments.add(new HomePageAssignment(e.getKey(), e.getValue()));
		}
	}

	public HomePageAssignments(List<HomePageAssignment> userAssignments, List<HomePageAssignment> groupAssignments,
			long timeStamp) {
		this.userAssignments = userAssignments;
		this.groupAssignments = groupAssignments;
		this.timeStamp = timeStamp;
	}

	public List<HomePageAssignment> getUserAssignments() {
		return userAssignments;
	}

	public List<HomePageAssignment> getGroupAssignments() {
		return groupAssignments;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String toXml() throws XMLStreamException {
		StringWriter out = new StringWriter();
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		w.writeStartElement("homePageAssignments");
		for (HomePageAssignment a : userAssignments) {
			write(w, "user", a.getName(), "homePage", a.getHomePages());
		}
		for (HomePageAssignment a : groupAssignments) {
			write(w, "group", a.getName(), "homePage", a.getHomePages());
		}
		w.writeEndElement();
		w.close();
		return out.toString();
	}

	/**
	 * Writes &lt;tag name="name"&gt;&lt;item&gt;value&lt;/item&gt;...&lt;/tag&gt;.
	 */
	static void write(XMLStreamWriter w, String tag, String name, String item, List<String> values)
			throws XMLStreamException {
		w.writeStartElement(tag);
		w.writeAttribute("name", name);
		for (String value : values) {
			w.writeStartElement(item);
			w.writeCharacters(value);
			w.writeEndElement();
		}
		w.writeEndElement();
	}

	/**
	 * Reads the user and group elements of assignments XML into name -> item values, in order; no
	 * XML gives none.
	 */
	static void read(String xml, String item, Map<String, List<String>> users, Map<String, List<String>> groups)
			throws XMLStreamException {
		// Null XML leaves both maps as the caller passed them, so the owner ends up with no
		// assignments.
		if (xml == null) {
			return;
		}
		XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
		// values is the list of the latest user or group element. It stays null until one is seen,
		// so item elements before any user or group are dropped.
		List<String> values = null;
		while (r.hasNext()) {
			if (r.next() != XMLStreamConstants.START_ELEMENT) {
				continue;
			}
			String tag = r.getLocalName();
			// Only local names are compared, and the root element is not checked. A user or group
			// that repeats a name replaces the earlier list in the map. Example: user a holding
			// pages P1 and P2, then group g holding P3, gives users {a=[P1, P2]} and groups
			// {g=[P3]}.
			if ("user".equals(tag) || "group".equals(tag)) {
				values = new ArrayList<String>();
				("user".equals(tag) ? users : groups).put(r.getAttributeValue(null, "name"), values);
			} else if (item.equals(tag) && values != null) {
				// getElementText reads up to the item's end tag and throws XMLStreamException if
				// the item holds a child element.
				values.add(r.getElementText());
			}
		}
		r.close();
	}
}
