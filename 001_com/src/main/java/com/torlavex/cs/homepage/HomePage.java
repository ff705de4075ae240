package com.torlavex.cs.homepage;

import java.util.List;

import javax.xml.stream.XMLStreamException;

public class HomePage {
	public String getDatabaseName() {
		throw new UnsupportedOperationException("J10");
	}
}
