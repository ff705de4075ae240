package com.hcl.ds.data;

import com.torlavex.cs.report.LastViewed;

import java.io.Serializable;
import java.util.List;

/**
 * A user's extended attributes as the data store keeps them: the XML of home pages, browsable
 * queries and their assignments, and the last-viewed lists.
 */
public class UserExtAttributeData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String homePages;
	public String homePagesAssignments;
	public String browsableQueries;
	public String browsableQueryAssignments;
	public List<LastViewed> lastViewedList;
}
