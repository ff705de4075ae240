package com.torlavex.cs.report;

import com.torlavex.cm.jrfc.types.CV;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's last viewed CRs and tasks on one database, oldest first; viewing an object again
 * moves it to the end.
 */
public class LastViewed implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String databasePath;
	private final List<CV> crCvids = new ArrayList<CV>();
	private final List<CV> taskCvids = new ArrayList<CV>();

	/**
	 * listType 0 starts the CR list with the cvid, 1 the task list.
	 */
	public LastViewed(String databasePath, int cvid, int listType) {
		this.databasePath = databasePath;
		add(listType == 0 ? crCvids : taskCvids, cvid);
	}

	public String getDatabasePath() {
		return databasePath;
	}

	public void addCrCvid(int cvid) {
		add(crCvids, cvid);
	}

	public void addTaskCvid(int cvid) {
		add(taskCvids, cvid);
	}

	public CV[] getCrCvids() {
		return crCvids.toArray(new CV[crCvids.size()]);
	}

	public CV[] getTaskCvids() {
		return taskCvids.toArray(new CV[taskCvids.size()]);
	}

	private static void add(List<CV> list, int cvid) {
		CV cv = new CV(cvid);
		list.remove(cv);
		list.add(cv);
	}
}
