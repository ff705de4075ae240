package com.torlavex.cs.homepage;

import java.util.List;

import javax.xml.stream.XMLStreamException;

public class BrowsableQueriesAssignment {
	public String getName() {
		throw new UnsupportedOperationException("J10");
	}
}
