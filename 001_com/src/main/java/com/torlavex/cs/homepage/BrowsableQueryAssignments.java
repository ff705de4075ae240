package com.torlavex.cs.homepage;

import java.util.List;

import javax.xml.stream.XMLStreamException;

public class BrowsableQueryAssignments {
	public BrowsableQueryAssignments() {
	}

	public BrowsableQueryAssignments(BrowsableQueryAssignments other) {
	}

	public BrowsableQueryAssignments(String xml, long timeStamp) throws XMLStreamException {
	}

	public BrowsableQueryAssignments(List<BrowsableQueriesAssignment> userAssignments, List<BrowsableQueriesAssignment> groupAssignments, long timeStamp) {
	}

	public List<BrowsableQueriesAssignment> getUserAssignments() {
		throw new UnsupportedOperationException("J10");
	}

	public List<BrowsableQueriesAssignment> getGroupAssignments() {
		throw new UnsupportedOperationException("J10");
	}

	public long getTimeStamp() {
		throw new UnsupportedOperationException("J10");
	}

	public String toXml() throws XMLStreamException {
		throw new UnsupportedOperationException("J10");
	}
}
