/*
 * Reads and writes a user's last viewed lists as XML in an attribute of the user's Change data.
 * getLdapLastViewed fetches the text through TDSService and rebuilds LastViewed objects with a
 * streaming reader. toXml produces the same shape from a list. setLdapLastViewed passes the text
 * to LdapHomePageMgr together with the value and timestamp attribute names.
 */
package com.torlavex.cs.ldap;

import com.torlavex.cm.jrfc.types.CV;
import com.torlavex.cs.report.LastViewed;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A user's last viewed lists in the RDS, in the user's Change data. Stored form:
 * &lt;lastViewedLists&gt;&lt;lastViewed database=""&gt;&lt;cr&gt;cvid&lt;/cr&gt;...&lt;task&gt;cvid&lt;/task&gt;...
 * &lt;/lastViewed&gt;...&lt;/lastViewedLists&gt;.
 */
public class LdapLastViewedMgr {
	/**
	 * Null when no lists are stored.
	 */
	public static List<LastViewed> getLdapLastViewed(String user) throws NamingException, XMLStreamException {
		String xml = TDSService.getChangeDataAttributes(user, UserExtAttributesCache.SC_LAST_VIEWED).get(
				UserExtAttributesCache.SC_LAST_VIEWED);
		if (xml == null) {
			return null;
		}
		List<LastViewed> lists = new ArrayList<LastViewed>();
		XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
		String database = null;
		LastViewed lv = null;
		while (r.hasNext()) {
			// Only start tags matter; getElementText below consumes each element's text itself, so
			// text and end events are skipped.
			if (r.next() != XMLStreamConstants.START_ELEMENT) {
				continue;
			}
			String tag = r.getLocalName();
			if ("lastViewed".equals(tag)) {
				database = r.getAttributeValue(null, "database");
				// Reset so that the first cr or task of this database creates a new LastViewed and
				// later ones are added to it.
				lv = null;
			} else if ("cr".equals(tag) || "task".equals(tag)) {
				// Non-numeric text throws NumberFormatException out of the method.
				int cvid = Integer.parseInt(r.getElementText());
				if (lv == null) {
					// The first id seeds the entry, and the third argument is 0 after a cr tag and
					// 1 after a task tag. For example, <cr>5</cr><task>7</task> creates the entry
					// from 5 and then adds task 7.
					lv = new LastViewed(database, cvid, "cr".equals(tag) ? 0 : 1);
					lists.add(lv);
				} else if ("cr".equals(tag)) {
					lv.addCrCvid(cvid);
				} else {
					lv.addTaskCvid(cvid);
				}
			}
		}
		r.close();
		return lists;
	}

	public static void setLdapLastViewed(String user, String xml) {
		LdapHomePageMgr.store(user, UserExtAttributesCache.SC_LAST_VIEWED,
				UserExtAttributesCache.SC_LAST_VIEWED_TIMESTAMP, xml);
	}

	public static String toXml(List<LastViewed> lastViewedList) throws XMLStreamException {
		StringWriter out = new StringWriter();
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		w.writeStartElement("lastViewedLists");
		for (LastViewed lv : lastViewedList) {
			w.writeStartElement("lastViewed");
			w.writeAttribute("database", lv.getDatabasePath());
			write(w, "cr", lv.getCrCvids());
			write(w, "task", lv.getTaskCvids());
			w.writeEndElement();
		}
		w.writeEndElement();
		w.close();
		return out.toString();
	}

	/**
	 * Writes one element per CV with its cvid as text; an empty array writes nothing.
	 */
	private static void write(XMLStreamWriter w, String tag, CV[] cvids) throws XMLStreamException {
		for (CV cv : cvids) {
			w.writeStartElement(tag);
			w.writeCharacters(String.valueOf(cv.getCvid()));
			w.writeEndElement();
		}
	}
}
