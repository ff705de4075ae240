/*
 * Parses home page XML once, in the constructor, into a HomePages holding the pages in document
 * order and the given time stamp. getHomePages returns that same object on every call.
 */
package com.torlavex.cs.homepage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads the home pages from the XML that HomePages.toXml writes; no XML gives no pages.
 */
public class HomePagesFactory {
	private final HomePages homePages;

	public HomePagesFactory(String xml, long timeStamp) throws XMLStreamException {
		List<HomePage> pages = new ArrayList<HomePage>();
		if (xml != null) {
			XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
			while (r.hasNext()) {
				if (r.next() == XMLStreamConstants.START_ELEMENT && "homePage".equals(r.getLocalName())) {
					String name = r.getAttributeValue(null, "name");
					// A missing database attribute gives null, which HomePage treats as every
					// database. parseBoolean is true only for "true" in any case, so a missing or
					// other admin value means false.
					String database = r.getAttributeValue(null, "database");
					boolean admin = Boolean.parseBoolean(r.getAttributeValue(null, "admin"));
					pages.add(new HomePage(name, database, r.getElementText(), admin));
				}
			}
			r.close();
		}
		homePages = new HomePages(pages, timeStamp);
	}

	public HomePages getHomePages() {
		return homePages;
	}
}
