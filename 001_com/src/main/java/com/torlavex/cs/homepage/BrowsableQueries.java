package com.torlavex.cs.homepage;

import java.util.List;

import javax.xml.stream.XMLStreamException;

public class BrowsableQueries {
	public BrowsableQueries() {
	}

	public BrowsableQueries(BrowsableQueries other) {
	}

	public BrowsableQueries(String xml, long timeStamp) throws XMLStreamException {
	}

	public long getTimeStamp() {
		throw new UnsupportedOperationException("J10");
	}

	public String toXml() throws XMLStreamException {
		throw new UnsupportedOperationException("J10");
	}
}
