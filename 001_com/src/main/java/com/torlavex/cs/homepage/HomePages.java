package com.torlavex.cs.homepage;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A user's (or the admin's) home pages and the time stamp of the data they were read from.
 * Stored form, read by HomePagesFactory:
 * &lt;homePages&gt;&lt;homePage name="" database="" admin="false"&gt;content&lt;/homePage&gt;...&lt;/homePages&gt;.
 */
public class HomePages {
	private final List<HomePage> homePages;
	private final long timeStamp;

	public HomePages() {
		this(new ArrayList<HomePage>(), 0);
	}

	public HomePages(HomePages other) {
		this(new ArrayList<HomePage>(other.homePages), other.timeStamp);
	}

	HomePages(List<HomePage> homePages, long timeStamp) {
		this.homePages = homePages;
		this.timeStamp = timeStamp;
	}

	/**
	 * The pages themselves, not a copy.
	 */
	public List<HomePage> getHomePages() {
		return homePages;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Writes all pages; with admin set every page is marked admin-defined.
	 */
	public String toXml(boolean admin) throws XMLStreamException {
		StringWriter out = new StringWriter();
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		w.writeStartElement("homePages");
		for (HomePage page : homePages) {
			w.writeStartElement("homePage");
			w.writeAttribute("name", page.getName());
			if (page.getDatabaseName() != null) {
				w.writeAttribute("database", page.getDatabaseName());
			}
			w.writeAttribute("admin", String.valueOf(admin || page.isAdminDefined()));
			w.writeCharacters(page.getContent());
			w.writeEndElement();
		}
		w.writeEndElement();
		w.close();
		return out.toString();
	}
}
