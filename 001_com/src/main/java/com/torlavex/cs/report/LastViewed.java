package com.torlavex.cs.report;

import com.torlavex.cm.jrfc.types.CV;

import java.io.Serializable;

public class LastViewed implements Serializable {
	private static final long serialVersionUID = 1L;

	public LastViewed(String databasePath, int cvid, int listType) {
	}

	public String getDatabasePath() {
		throw new UnsupportedOperationException("J10");
	}

	public void addCrCvid(int cvid) {
		throw new UnsupportedOperationException("J10");
	}

	public void addTaskCvid(int cvid) {
		throw new UnsupportedOperationException("J10");
	}

	public CV[] getCrCvids() {
		throw new UnsupportedOperationException("J10");
	}

	public CV[] getTaskCvids() {
		throw new UnsupportedOperationException("J10");
	}
}
