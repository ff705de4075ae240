package com.torlavex.cs.homepage;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * A user's (or the admin's) browsable queries: query text by query name, and the time stamp of
 * the data they were read from. Stored form:
 * &lt;browsableQueries&gt;&lt;query name=""&gt;text&lt;/query&gt;...&lt;/browsableQueries&gt;.
 */
public class BrowsableQueries {
	private final Map<String, String> queries;
	private final long timeStamp;

	public BrowsableQueries() {
		queries = new LinkedHashMap<String, String>();
		timeStamp = 0;
	}

	public BrowsableQueries(BrowsableQueries other) {
		queries = new LinkedHashMap<String, String>(other.queries);
		timeStamp = other.timeStamp;
	}

	/**
	 * Reads the XML that toXml writes; no XML gives no queries.
	 */
	public BrowsableQueries(String xml, long timeStamp) throws XMLStreamException {
		queries = new LinkedHashMap<String, String>();
		this.timeStamp = timeStamp;
		if (xml != null) {
			XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
			while (r.hasNext()) {
				if (r.next() == XMLStreamConstants.START_ELEMENT && "query".equals(r.getLocalName())) {
					String name = r.getAttributeValue(null, "name");
					queries.put(name, r.getElementText());
				}
			}
			r.close();
		}
	}

	/**
	 * The queries themselves, not a copy.
	 */
	public Map<String, String> getQueries() {
		return queries;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String toXml() throws XMLStreamException {
		StringWriter out = new StringWriter();
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		w.writeStartElement("browsableQueries");
		for (Map.Entry<String, String> query : queries.entrySet()) {
			w.writeStartElement("query");
			w.writeAttribute("name", query.getKey());
			w.writeCharacters(query.getValue());
			w.writeEndElement();
		}
		w.writeEndElement();
		w.close();
		return out.toString();
	}
}
