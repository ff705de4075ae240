package com.torlavex.cs.report;

import com.torlavex.cs.user.UserInfo;

public class FolderMgr {
	public static FolderMgr getInstance(UserInfo userInfo) {
		throw new UnsupportedOperationException("J15");
	}

	public Object getParentFolderWithReadSecurity(int configType, String listName, String reportName) throws Exception {
		throw new UnsupportedOperationException("J15");
	}
}
