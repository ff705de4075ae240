package com.torlavex.cs.homepage;

import java.util.List;

import javax.xml.stream.XMLStreamException;

public class HomePageAssignments {
	public HomePageAssignments() {
	}

	public HomePageAssignments(HomePageAssignments other) {
	}

	public HomePageAssignments(String xml, long timeStamp) throws XMLStreamException {
	}

	public HomePageAssignments(List<HomePageAssignment> userAssignments, List<HomePageAssignment> groupAssignments, long timeStamp) {
	}

	public List<HomePageAssignment> getUserAssignments() {
		throw new UnsupportedOperationException("J10");
	}

	public List<HomePageAssignment> getGroupAssignments() {
		throw new UnsupportedOperationException("J10");
	}

	public long getTimeStamp() {
		throw new UnsupportedOperationException("J10");
	}

	public String toXml() throws XMLStreamException {
		throw new UnsupportedOperationException("J10");
	}
}
