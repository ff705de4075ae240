package com.torlavex.cs.report;

import com.torlavex.cs.ChangeException;
import com.torlavex.cs.config.ConfigEntry;
import com.torlavex.cs.config.ConfigFile;
import com.torlavex.cs.config.SystemData;
import com.torlavex.cs.user.UserInfo;
import com.torlavex.cs.util.PTError;
import com.torlavex.cs.util.PTUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The report folders of a configuration ("[FOLDER name]" with read_roles and parent) as one
 * user sees them. A report lies in the folder that its entry names ("folder"), else in the
 * folder of its category list.
 */
public class FolderMgr {
	private final UserInfo userInfo;

	private FolderMgr(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public static FolderMgr getInstance(UserInfo userInfo) {
		return new FolderMgr(userInfo);
	}

	/**
	 * The nearest folder, from the report's own up through its parents, that sets read_roles
	 * (null when none does). Throws when the user may not read it or a folder that a report or
	 * folder names is missing. The folder security manager may read every folder.
	 */
	public Object getParentFolderWithReadSecurity(int configType, String listName, String reportName) throws Exception {
		SystemData systemData = PTUtility.getSystemData();
		ConfigFile config = configType == SystemData.ID_SHARED_PROFILE
				? systemData.getSharedCfgForRead(userInfo.getDatabase(), new PTError(), false) : systemData.GetPTDataStruct();
		ConfigEntry report = config == null ? null : config.GetRelReportEntry(reportName);
		if (report == null) {
			throw new ChangeException("No report " + reportName);
		}
		String folderName = report.GetValue("folder");
		if (folderName == null) {
			// a category without a folder has no read security
			folderName = config.GetFolderEntry(listName) == null ? null : listName;
		}
		Set<String> visited = new HashSet<String>();
		while (folderName != null && visited.add(folderName)) {
			ConfigEntry folder = config.GetFolderEntry(folderName);
			if (folder == null) {
				throw new ChangeException("No folder " + folderName + " for report " + reportName);
			}
			String readRoles = folder.GetValue("read_roles");
			if (readRoles != null) {
				if (!mayRead(readRoles, systemData)) {
					throw new ChangeException(userInfo.getUser() + " may not read the folder " + folderName);
				}
				return folder;
			}
			folderName = folder.GetValue("parent");
		}
		return null;
	}

	private boolean mayRead(String readRoles, SystemData systemData) {
		List<String> roles = new ArrayList<String>(userInfo.getPrivileges());
		roles.add(userInfo.getRole());
		if (roles.contains(systemData.getFolderSecurityManagerRole())) {
			return true;
		}
		for (String role : PTUtility.parseValues(readRoles, "|")) {
			if (roles.contains(role)) {
				return true;
			}
		}
		return false;
	}
}
