package com.torlavex.cs.config;

import com.torlavex.cs.session.HostSettings;

import java.io.File;
import java.net.URI;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConfigFile {
	public ConfigFile(File file) throws Exception {
	}

	public ConfigFile(int type, String data) {
	}

	public void loadSecurityData() {
	}

	public int getConfigFileType() {
		throw new UnsupportedOperationException("J15");
	}

	public String CfgData2DelimitedString(String delimiter) {
		throw new UnsupportedOperationException("J15");
	}

	public void SetSystemSection(Hashtable section) {
	}

	public void setCfgDefinedAttributes(Map<String, AttributeEntry> attributes) {
	}

	public void SetProfileSection(Hashtable section) {
	}

	public void SetLdapMappingSection(Hashtable section) {
	}


	public boolean AdminInTriggers() {
		throw new UnsupportedOperationException("J15");
	}

	public long BusySessionDelay() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean CacheHeaders() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean CheckData() {
		throw new UnsupportedOperationException("J15");
	}

	public long ConfigFilesDelay() {
		throw new UnsupportedOperationException("J15");
	}

	public Hashtable CopySystemSection() {
		throw new UnsupportedOperationException("J15");
	}

	public String DoorsServerId() {
		throw new UnsupportedOperationException("J15");
	}

	public Enumeration EnumListBox() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetAccentFormat() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetAccentJavaFormat() {
		throw new UnsupportedOperationException("J15");
	}

	public long GetActiveUserTimeout() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetAdminWindowOptions() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetApiDateFormat() {
		throw new UnsupportedOperationException("J15");
	}

	public Hashtable GetBOS() {
		throw new UnsupportedOperationException("J15");
	}

	public Vector GetBeginRoles() {
		throw new UnsupportedOperationException("J15");
	}

	public Hashtable<String, HostSettings> GetCcmHosts() {
		throw new UnsupportedOperationException("J15");
	}

	public Hashtable<String, Vector<String>> GetCcmRoles() {
		throw new UnsupportedOperationException("J15");
	}

	public Vector GetCfgMerges() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetChartColors() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetChartUndefinedLabel() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetContentType() {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetDataListBoxEntry(String name) {
		throw new UnsupportedOperationException("J15");
	}

	public String GetDefaultDatabase() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetDefaultHostType() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetDelimiter() {
		throw new UnsupportedOperationException("J15");
	}

	public Vector GetEndRoles() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetEolDefault() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetFileDownloadWindowOptions() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetGeneratedLinks() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetHostMailServer() {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetLdapAliasEntry(String sectionName) {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetLdapMappingEntry(String sectionName) {
		throw new UnsupportedOperationException("J15");
	}

	public Hashtable GetLdapMappingSection() {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetListBoxEntry(String boxName) {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetListEntry(String name) {
		throw new UnsupportedOperationException("J15");
	}

	public String GetListboxDefault() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetMailAddr() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetMailFile() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetMailProtocol() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetMailServer() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetMaxQuery() {
		throw new UnsupportedOperationException("J15");
	}

	public long GetMaxSessionAge() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetMaxString() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetMimeType(String ext, boolean localizedBrowser, String localeName) {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetObjectEntry(String name) {
		throw new UnsupportedOperationException("J15");
	}

	public long GetOffloadWait() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetOptionalStartArgs() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetPTListboxDir() {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetProblemEntry(String name) {
		throw new UnsupportedOperationException("J15");
	}

	public Hashtable GetProfileSection() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetQueryDateFormat() {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetQueryEntry(String name) {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetRelReportEntry(String name) {
		throw new UnsupportedOperationException("J15");
	}

	public HashMap GetReportEncodeTable(String marker) {
		throw new UnsupportedOperationException("J15");
	}

	public int GetReportProfilingLevel() {
		throw new UnsupportedOperationException("J15");
	}

	public long GetReportSaveLimit() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetReportWindowOptions() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetReportsFormat() {
		throw new UnsupportedOperationException("J15");
	}

	public int GetRequestRetry() {
		throw new UnsupportedOperationException("J15");
	}

	public Vector GetRoles() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetRootPassword() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetRootUser() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetSearchAnalyzer() {
		throw new UnsupportedOperationException("J15");
	}

	public long GetSearchIndexTimer() {
		throw new UnsupportedOperationException("J15");
	}

	public HashMap GetSearchNonIndexedWebtypes() {
		throw new UnsupportedOperationException("J15");
	}

	public long GetSessionManagerTimer() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetShowDateFormat() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean GetStartOffload() {
		throw new UnsupportedOperationException("J15");
	}

	public int GetSubReportLevel() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetSubmitDateFormat() {
		throw new UnsupportedOperationException("J15");
	}

	public void deleteRelReportEntry(String name, boolean save) {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetSubreportEntry(String name, int level) {
		throw new UnsupportedOperationException("J15");
	}

	public Hashtable GetSystemRoles() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetSystemRolesInStringFormat() {
		throw new UnsupportedOperationException("J15");
	}

	public Hashtable GetSystemSection() {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetTaskEntry(String name) {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetTemplateEntry(String name) {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetUserProfileEntry(String sectionName) {
		throw new UnsupportedOperationException("J15");
	}

	public String GetUserScopeDefault() {
		throw new UnsupportedOperationException("J15");
	}

	public Vector GetUserScopePrefixes() {
		throw new UnsupportedOperationException("J15");
	}

	public long GetUserSessionTimeout() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetUserWindowOptions() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetUtilitySmallWindowOptions() {
		throw new UnsupportedOperationException("J15");
	}

	public String GetUtilityWindowOptions() {
		throw new UnsupportedOperationException("J15");
	}

	public ConfigEntry GetValueListBoxEntry(String name) {
		throw new UnsupportedOperationException("J15");
	}

	public Vector<String> GetWebRoles(String CCM_Role) {
		throw new UnsupportedOperationException("J15");
	}

	public void Load(String dirName) {
		throw new UnsupportedOperationException("J15");
	}

	public int MaxTransitionUsers() {
		throw new UnsupportedOperationException("J15");
	}

	public int MaxTriggerThreads() {
		throw new UnsupportedOperationException("J15");
	}

	public void MergeConfiguration(String name, String file) {
		throw new UnsupportedOperationException("J15");
	}

	public void MergeLoad() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean SendMail() {
		throw new UnsupportedOperationException("J15");
	}

	public void SetUserScope(String text) {
		throw new UnsupportedOperationException("J15");
	}

	public boolean SupportTasks() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean TriggerOutputIsUtf8() {
		throw new UnsupportedOperationException("J15");
	}

	public long UserSecurityDelay() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean adminAuditEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean canUseSeparateLicenseProcess() {
		throw new UnsupportedOperationException("J15");
	}

	public int getAdminSessionRatio() {
		throw new UnsupportedOperationException("J15");
	}

	public int getAllUsersAbsoluteLimit() {
		throw new UnsupportedOperationException("J15");
	}

	public int getAllUsersThreshold() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getAttachmentDownloadUseCachePath() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getAttachmentUploadUseCachePath() {
		throw new UnsupportedOperationException("J15");
	}

	public AttributeEntry getAttributeEntry(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public int getBeginWeekDay() {
		throw new UnsupportedOperationException("J15");
	}

	public Map<String, String> getBrowseRelationFilters() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getBrowseViewDisplayStatusAttrs() {
		throw new UnsupportedOperationException("J15");
	}

	public String getCMRelease() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getCSJavaApplet() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getCacheAttributeControls() {
		throw new UnsupportedOperationException("J15");
	}

	public String getCacheExternalListboxValues() {
		throw new UnsupportedOperationException("J15");
	}

	public DatabaseConfigEntry getCcmDatabase(String database) {
		throw new UnsupportedOperationException("J15");
	}

	public Map<String, DatabaseConfigEntry> getCcmDatabases() {
		throw new UnsupportedOperationException("J15");
	}

	public String getCentralCrDatabase() {
		throw new UnsupportedOperationException("J15");
	}

	public Map<String, AttributeEntry> getCfgDefinedAttributes() {
		throw new UnsupportedOperationException("J15");
	}

	public String getCrAclClassname() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getCrAclSecuritySetting() {
		throw new UnsupportedOperationException("J15");
	}

	public List getCrSearchDisplayAttribtues() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getCrstatusHyperlink() {
		throw new UnsupportedOperationException("J15");
	}

	public String getCrstatusHyperlinkString() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getDisableLdapUserAndGroupCountQueries() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getEnableFolderSecurity() {
		throw new UnsupportedOperationException("J15");
	}

	public int getEndWeekDay() {
		throw new UnsupportedOperationException("J15");
	}

	public String getExpireTime() {
		throw new UnsupportedOperationException("J15");
	}

	public String getExtendedTextXlsFilterClass() {
		throw new UnsupportedOperationException("J15");
	}

	public String getFolderRootManagerRole() {
		throw new UnsupportedOperationException("J15");
	}

	public String getFolderSecurityManagerRole() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getForgotPasswordLinkStatus() {
		throw new UnsupportedOperationException("J15");
	}

	public String getFromEmailAddr() {
		throw new UnsupportedOperationException("J15");
	}

	public String getGeneralCrTrigger() {
		throw new UnsupportedOperationException("J15");
	}

	public String getGroupsList() {
		throw new UnsupportedOperationException("J15");
	}

	public String getHelpServerURL() {
		throw new UnsupportedOperationException("J15");
	}

	public String getHomePageAdminRole() {
		throw new UnsupportedOperationException("J15");
	}

	public String[] getJavaAppletRoles() {
		throw new UnsupportedOperationException("J15");
	}

	public String getLdapGroupsFilter() {
		throw new UnsupportedOperationException("J15");
	}

	public String getLocale() {
		throw new UnsupportedOperationException("J15");
	}

	public MirroredAttribute getMirroredAttribute(String attributeType) {
		throw new UnsupportedOperationException("J15");
	}

	public List<MirroredAttribute> getMirroredAttributes() {
		throw new UnsupportedOperationException("J15");
	}

	public String getMotdStatus() {
		throw new UnsupportedOperationException("J15");
	}

	public String getMotdType() {
		throw new UnsupportedOperationException("J15");
	}

	public String getObjectAclClassname() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getObjectAclSecuritySetting() {
		throw new UnsupportedOperationException("J15");
	}

	public String getPerlVersion() {
		throw new UnsupportedOperationException("J15");
	}

	public URI getProxyUrl() {
		throw new UnsupportedOperationException("J15");
	}

	public String getReportProgressInfo() {
		throw new UnsupportedOperationException("J15");
	}

	public String getRqmUrl() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getRunSubscriptionTriggerWithBsf() {
		throw new UnsupportedOperationException("J15");
	}

	public String getSMTPServer() {
		throw new UnsupportedOperationException("J15");
	}

	public String getSearchIndexDirectory() {
		throw new UnsupportedOperationException("J15");
	}

	public int getSearchMaxResults() {
		throw new UnsupportedOperationException("J15");
	}

	public long getSearchOptimizeTimerMs() {
		throw new UnsupportedOperationException("J15");
	}

	public List<AttributeEntry> getSourceAttributeEntries() {
		throw new UnsupportedOperationException("J15");
	}

	public Map<String, String> getStartupMessages() {
		throw new UnsupportedOperationException("J15");
	}

	public String getSystemValue(String key) {
		throw new UnsupportedOperationException("J15");
	}

	public String getTaskAclClassname() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getTaskAclSecuritySetting() {
		throw new UnsupportedOperationException("J15");
	}

	public List getTaskSearchDisplayAttribtues() {
		throw new UnsupportedOperationException("J15");
	}

	public String getUserAllValue() {
		throw new UnsupportedOperationException("J15");
	}

	public String getUserNameFormat() {
		throw new UnsupportedOperationException("J15");
	}

	public String getUserOtherValue() {
		throw new UnsupportedOperationException("J15");
	}

	public int getUserSessionCount() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean getWildcardSearchStatus() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isCcmDatabase(String database) {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isCcmHost(String hostname) {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isChangeAttachmentNameEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isDateLastRunUpdatingEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isDynamicRequiredAttributeEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isLdapEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isLowerCaseLdapUsernamesEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isProjectSecurityEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isRemoveXmlControlCharacters() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isSearchIndexerDisabled() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isSessionSharingEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isSharedPreferencesStoredLocally() {
		throw new UnsupportedOperationException("J15");
	}

	public boolean isUserSavingOfReportsEnabled() {
		throw new UnsupportedOperationException("J15");
	}

	public void setAllUsersThreshold(int threshold) {
		throw new UnsupportedOperationException("J15");
	}

	public void setCMRelease(String release) {
		throw new UnsupportedOperationException("J15");
	}

	public void setCrAclSecuritySetting(boolean attr) {
		throw new UnsupportedOperationException("J15");
	}

	public void setCrSearchDisplayAttributes(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public void setDynamicRequiredAttributeStatus(String value) {
		throw new UnsupportedOperationException("J15");
	}

	public void setExpireTime(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public void setForgotPasswordLinkStatus(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public void setFromEmailAddr(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public void setHelpServerURL(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public void setLocale(String locale) {
		throw new UnsupportedOperationException("J15");
	}

	public void setMotdStatus(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public void setMotdType(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public void setObjectAclSecuritySetting(boolean attr) {
		throw new UnsupportedOperationException("J15");
	}

	public void setProjectSecurityStatus(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public void setSMTPServer(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public void setSearchIndexerDisabled(String value) {
		throw new UnsupportedOperationException("J15");
	}

	public void setTaskAclSecuritySetting(boolean attr) {
		throw new UnsupportedOperationException("J15");
	}

	public void setTaskSearchDisplayAttributes(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public void setUseSeaprateLicenseProcess(String value) {
		throw new UnsupportedOperationException("J15");
	}

	public void setUserNameFormat(String attrName) {
		throw new UnsupportedOperationException("J15");
	}

	public boolean useEsd() {
		throw new UnsupportedOperationException("J15");
	}
}
