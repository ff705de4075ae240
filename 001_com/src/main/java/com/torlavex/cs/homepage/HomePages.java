package com.torlavex.cs.homepage;

import java.util.List;

import javax.xml.stream.XMLStreamException;

public class HomePages {
	public HomePages() {
	}

	public HomePages(HomePages other) {
	}

	public List<HomePage> getHomePages() {
		throw new UnsupportedOperationException("J10");
	}

	public long getTimeStamp() {
		throw new UnsupportedOperationException("J10");
	}

	public String toXml(boolean admin) throws XMLStreamException {
		throw new UnsupportedOperationException("J10");
	}
}
