package com.torlavex.cs.homepage;

import java.util.List;

import javax.xml.stream.XMLStreamException;

public class HomePagesFactory {
	public HomePagesFactory(String xml, long timeStamp) throws XMLStreamException {
	}

	public HomePages getHomePages() {
		throw new UnsupportedOperationException("J10");
	}
}
