/*
 * Holds the admin's query-name assignments as two lists, one for users and one for groups, plus
 * the time stamp of the stored data. The XML constructor hands parsing to HomePageAssignments.read
 * with "query" as the item element and wraps each name-to-list entry in a
 * BrowsableQueriesAssignment. toXml writes the lists back through HomePageAssignments.write. The
 * getters return the live lists, so changes made through them show up in the next toXml.
 */
package com.torlavex.cs.homepage;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The admin's assignments of browsable queries to users ({Everyone Else} among them) and to
 * groups. Stored form: &lt;browsableQueryAssignments&gt;&lt;user name=""&gt;&lt;query&gt;name&lt;/query&gt;...
 * &lt;/user&gt;&lt;group name=""&gt;...&lt;/group&gt;&lt;/browsableQueryAssignments&gt;.
 */
public class BrowsableQueryAssignments {
	private final List<BrowsableQueriesAssignment> userAssignments;
	private final List<BrowsableQueriesAssignment> groupAssignments;
	private final long timeStamp;

	public BrowsableQueryAssignments() {
		this(new ArrayList<BrowsableQueriesAssignment>(), new ArrayList<BrowsableQueriesAssignment>(), 0);
	}

	public BrowsableQueryAssignments(BrowsableQueryAssignments other) {
		// The copy gets new lists but shares the assignment objects, and their query lists, with
		// the original.
		this(new ArrayList<BrowsableQueriesAssignment>(other.userAssignments),
				new ArrayList<BrowsableQueriesAssignment>(other.groupAssignments), other.timeStamp);
	}

	public BrowsableQueryAssignments(String xml, long timeStamp) throws XMLStreamException {
		this(new ArrayList<BrowsableQueriesAssignment>(), new ArrayList<BrowsableQueriesAssignment>(), timeStamp);
		// Linked maps keep document order, so assignments come out in the order the XML lists
		// them. A repeated name keeps its first position but takes the later list.
		Map<String, List<String>> users = new LinkedHashMap<String, List<String>>();
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		HomePageAssignments.read(xml, "query", users, groups);
		for (Map.Entry<String, List<String>> e : users.entrySet()) {
			userAssignments.add(new BrowsableQueriesAssignment(e.getKey(), e.getValue()));
		}
		for (Map.Entry<String, List<String>> e : groups.entrySet()) {
			groupAssignments.add(new BrowsableQueriesAssignment(e.getKey(), e.getValue()));
		}
	}

	public BrowsableQueryAssignments(List<BrowsableQueriesAssignment> userAssignments,
			List<BrowsableQueriesAssignment> groupAssignments, long timeStamp) {
		this.userAssignments = userAssignments;
		this.groupAssignments = groupAssignments;
		this.timeStamp = timeStamp;
	}

	public List<BrowsableQueriesAssignment> getUserAssignments() {
		return userAssignments;
	}

	public List<BrowsableQueriesAssignment> getGroupAssignments() {
		return groupAssignments;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String toXml() throws XMLStreamException {
		StringWriter out = new StringWriter();
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		w.writeStartElement("browsableQueryAssignments");
		// Users are written before groups. Each becomes a user or group element holding one query
		// element per name; an empty query list gives an element with no children.
		for (BrowsableQueriesAssignment a : userAssignments) {
			HomePageAssignments.write(w, "user", a.getName(), "query", a.getQueries());
		}
		for (BrowsableQueriesAssignment a : groupAssignments) {
			HomePageAssignments.write(w, "group", a.getName(), "query", a.getQueries());
		}
		w.writeEndElement();
		w.close();
		return out.toString();
	}
}
