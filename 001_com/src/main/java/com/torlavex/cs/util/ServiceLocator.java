/*
 * Holds one static reference per server service, so code anywhere in the server can reach a
 * service without having it passed in. Start-up calls the setters and the rest of the server calls
 * the matching readers, whose names follow no single pattern (appSettings() sits beside
 * getDraService()). Every field is volatile, so a reference set on the start-up thread becomes
 * visible to request and periodic threads, along with whatever the service did before it was set.
 * System data and the session table are kept in PTUtility instead, which LoginUtils and
 * PeriodicThread read alongside this class.
 */
package com.torlavex.cs.util;

import com.ibm.rational.oauth.OAuthService;
import com.torlavex.cs.AttachmentService;
import com.torlavex.cs.ModifyServiceImpl;
import com.torlavex.cs.TransitionServiceImpl;
import com.torlavex.cs.acl.FolderSecurityMgr;
import com.torlavex.cs.api.ChangeTriggerApi;
import com.torlavex.cs.caching.DatabaseInfoProvider;
import com.torlavex.cs.caching.LdapUserGroupCache;
import com.torlavex.cs.config.ServerTypeService;
import com.torlavex.cs.dbaccess.AccentApi;
import com.torlavex.cs.dra.DraService;
import com.torlavex.cs.dynamicroles.LdapDynamicPrivilegesMgr;
import com.torlavex.cs.dynamicroles.PrivilegeProvider;
import com.torlavex.cs.dynamicroles.ProjectService;
import com.torlavex.cs.internal.api.CommonApi;
import com.torlavex.cs.internal.services.AdHocCentralServerServiceFactory;
import com.torlavex.cs.internal.services.BulletinBoard;
import com.torlavex.cs.internal.services.BulletinDispatcher;
import com.torlavex.cs.internal.services.CentralServerServiceFactory;
import com.torlavex.cs.internal.services.LegacyBulletinDispatchers;
import com.torlavex.cs.internal.services.RemoteServerPinger;
import com.torlavex.cs.internal.services.RemoteServerServiceFactory;
import com.torlavex.cs.ldap.LdapGroupCount;
import com.torlavex.cs.ldap.LdapUserCount;
import com.torlavex.cs.lifecycle.ProcessService;
import com.torlavex.cs.migrate.LocalExporter;
import com.torlavex.cs.migrate.MigrateService;
import com.torlavex.cs.oauth.OAuthConsumerService;
import com.torlavex.cs.oauth.OAuthFriendService;
import com.torlavex.cs.oauth.OAuthHttpRequester;
import com.torlavex.cs.or.EnginePaths;
import com.torlavex.cs.or.ObjectRegistrars;
import com.torlavex.cs.or.OrEvents;
import com.torlavex.cs.process.trigger.GeneralTriggerService;
import com.torlavex.cs.process.trigger.TriggerService;
import com.torlavex.cs.remote.RemoteServers;
import com.torlavex.cs.repo.Releases;
import com.torlavex.cs.repo.SqlRepository;
import com.torlavex.cs.repo.pseudoattr.StateMap;
import com.torlavex.cs.rest.UiPreviewService;
import com.torlavex.cs.rest.controller.PrefilledSubmits;
import com.torlavex.cs.session.EsdSessionStarter;
import com.torlavex.cs.session.SessionPool;
import com.torlavex.cs.sync.RedundantServers;
import com.torlavex.cs.sync.SnapshotPushers;
import com.torlavex.cs.sync.SyncService;
import com.torlavex.cs.sync.consume.SyncEventConsumers;
import com.torlavex.cs.task.TaskService;
import com.torlavex.cs.user.LocalAdminService;
import com.torlavex.cs.user.TaskTokens;
import com.torlavex.cs.user.UserQueryService;
import com.torlavex.cs.wslet.TemplateCache;
import net.sf.ehcache.CacheManager;

import java.util.concurrent.ExecutorService;

/**
 * The registry of the server's services: start-up sets each one, and the rest of the server reads
 * from here the ones it uses. A service that start-up did not set (for its server type) reads as
 * null.
 */
public class ServiceLocator {
	/**
	 * appSettings and syncSettings share the Settings type but are two independent slots; passing
	 * one to the other's setter compiles without complaint, so callers must pick the slot by what
	 * it is for.
	 */
	private static volatile Settings appSettings;
	private static volatile Settings syncSettings;
	private static volatile PrefilledSubmits prefilledSubmits;
	private static volatile EnginePaths enginePaths;
	private static volatile DraService draService;
	/**
	 * Only the reference is held; nothing in this class starts, sizes or shuts down the pool.
	 */
	private static volatile ExecutorService genericThreadPool;
	private static volatile SharedPreferencesOutsourcer sharedPreferencesOutsourcer;
	private static volatile DateFormatProvider dateFormatProvider;
	private static volatile ServerTypeService serverTypeService;
	private static volatile RemoteServers remoteServers;
	private static volatile BulletinBoard bulletinBoard;
	private static volatile FolderSecurityMgr folderSecurityMgr;
	/**
	 * The slot is named attributeControlCache but holds a TemplateCache; its setter and reader use
	 * the slot's name, not the type's.
	 */
	private static volatile TemplateCache attributeControlCache;
	private static volatile LocalAdminService localAdminService;
	/**
	 * The two count caches share CountCache but differ in key type, LdapUserCount here and
	 * LdapGroupCount below, both with Integer values, so the generics stop one from being stored
	 * in the other's slot.
	 */
	private static volatile CountCache<LdapUserCount, Integer> userCountCache;
	private static volatile CountCache<LdapGroupCount, Integer> groupCountCache;
	/**
	 * LoginUtils.authorizeOnLocalDatabase checks out a licence through this manager for every
	 * session, Admin included, before it opens one; while the slot is unset that call throws a
	 * NullPointerException, which its LicensingException catch does not turn into a
	 * LoginException.
	 */
	private static volatile LicenseManager licenseManager;
	/**
	 * This is a separate object from the CmSessionTable reached through PTUtility.getSessionTable,
	 * in which LoginUtils opens sessions and from which PeriodicThread expires them; setting one
	 * does not set the other.
	 */
	private static volatile SessionPool sessionPool;
	private static volatile AccentApi accentApi;
	private static volatile ProcessService processService;
	private static volatile SqlRepository repository;
	private static volatile Releases releases;
	/**
	 * PTUtility.setRootDir points the system property change.temp.dir at WEB-INF/temp, where the
	 * ehcache configurations keep their disk stores, so the root directory has to be set before a
	 * manager built from those configurations is stored here.
	 */
	private static volatile CacheManager cacheManager;
	private static volatile LdapUserGroupCache ldapUserGroupCache;
	private static volatile LdapDynamicPrivilegesMgr ldapDynamicPrivilegesMgr;
	private static volatile GeneralTriggerService generalTriggerService;
	private static volatile TriggerService triggerService;
	private static volatile ModifyServiceImpl modifyService;
	private static volatile TransitionServiceImpl transitionService;
	private static volatile AttachmentService attachmentService;
	private static volatile EsdSessionStarter esdSessionStarter;
	private static volatile UserQueryService userQueryService;
	private static volatile ObjectRegistrars objectRegistrars;
	/**
	 * The three factory slots, for remote, ad hoc central and central servers, have different
	 * types, and setting one leaves the others untouched.
	 */
	private static volatile RemoteServerServiceFactory remoteServerFactory;
	private static volatile SyncService syncService;
	private static volatile AdHocCentralServerServiceFactory adHocCentralServerFactory;
	/**
	 * The slot is typed OrEvents but setEventBroadcaster names its role, so search for it by that
	 * setter rather than by type.
	 */
	private static volatile OrEvents eventBroadcaster;
	private static volatile SyncEventConsumers syncEventConsumers;
	private static volatile CentralServerServiceFactory centralServerFactory;
	/**
	 * The legacy dispatchers and the single bulletinDispatcher below are separate slots, and each
	 * is set on its own.
	 */
	private static volatile LegacyBulletinDispatchers legacyBulletinDispatchers;
	private static volatile BulletinDispatcher bulletinDispatcher;
	private static volatile TaskTokens taskTokens;
	private static volatile TaskService taskService;
	private static volatile CommonApi commonApi;
	private static volatile ChangeTriggerApi changeTriggerApi;
	/**
	 * LoginUtils asks this provider whether a database is online only for non-Admin logins, and
	 * only once isCcmDatabase has passed, because the || stops at the first true operand.
	 */
	private static volatile DatabaseInfoProvider databaseInfoProvider;
	private static volatile LocalExporter localExporter;
	private static volatile MigrateService migrateService;
	private static volatile StateMap stateMap;
	/**
	 * PeriodicThread's job 0 calls updateDynamicPrivilegeCache on this provider at every run and
	 * on demand; while the slot is unset, that job's exception is caught and logged and later runs
	 * still happen.
	 */
	private static volatile PrivilegeProvider privilegeProvider;
	private static volatile ProjectService projectService;
	private static volatile RemoteServerPinger pinger;
	private static volatile SnapshotPushers snapshotPushers;
	private static volatile RedundantServers redundantServers;
	/**
	 * The four OAuth slots are independent; oauthFriendService below spells its field and reader
	 * with a lower-case a, while its setter is setOAuthFriendService.
	 */
	private static volatile OAuthHttpRequester oAuthHttpRequester;
	private static volatile OAuthConsumerService oAuthConsumerService;
	private static volatile OAuthFriendService oauthFriendService;
	private static volatile OAuthService oAuthService;
	private static volatile UiPreviewService uiPreviewService;

	/**
	 * No instance is ever made, so every slot is class-wide, one value shared by all callers of
	 * this class.
	 */
	private ServiceLocator() {
	}

	/**
	 * Each setter overwrites its slot without a null check, so passing null clears it and later
	 * reads return null; calling a setter again swaps the service for every reader at once.
	 */
	public static void setAppSettings(Settings appSettings) {
		// The assignment goes through the class name because the parameter shadows the static
		// field; a bare appSettings = appSettings would assign the parameter to itself and leave
		// the slot unchanged.
		ServiceLocator.appSettings = appSettings;
	}

	/**
	 * Each reader returns the last value stored, so a caller that reads twice can get two
	 * different instances if a setter ran in between; read once into a local when the same service
	 * is needed throughout.
	 */
	public static Settings appSettings() {
		return appSettings;
	}

	public static void setSyncSettings(Settings syncSettings) {
		ServiceLocator.syncSettings = syncSettings;
	}

	public static Settings syncSettings() {
		return syncSettings;
	}

	public static void setPrefilledSubmits(PrefilledSubmits prefilledSubmits) {
		ServiceLocator.prefilledSubmits = prefilledSubmits;
	}

	public static void setEnginePaths(EnginePaths enginePaths) {
		ServiceLocator.enginePaths = enginePaths;
	}

	public static EnginePaths enginePaths() {
		return enginePaths;
	}

	public static void setDraService(DraService draService) {
		ServiceLocator.draService = draService;
	}

	/**
	 * This reader carries the get prefix, unlike most readers here, as do getServerTypeService and
	 * getLocalAdminService.
	 */
	public static DraService getDraService() {
		return draService;
	}

	public static void setGenericThreadPool(ExecutorService genericThreadPool) {
		ServiceLocator.genericThreadPool = genericThreadPool;
	}

	public static void setSharedPreferencesOutsourcer(SharedPreferencesOutsourcer sharedPreferencesOutsourcer) {
		ServiceLocator.sharedPreferencesOutsourcer = sharedPreferencesOutsourcer;
	}

	public static SharedPreferencesOutsourcer sharedPreferencesOutsourcer() {
		return sharedPreferencesOutsourcer;
	}

	public static void setDateFormatProvider(DateFormatProvider dateFormatProvider) {
		ServiceLocator.dateFormatProvider = dateFormatProvider;
	}

	public static void setServerTypeService(ServerTypeService serverTypeService) {
		ServiceLocator.serverTypeService = serverTypeService;
	}

	public static ServerTypeService getServerTypeService() {
		return serverTypeService;
	}

	public static void setRemoteServers(RemoteServers remoteServers) {
		ServiceLocator.remoteServers = remoteServers;
	}

	public static RemoteServers remoteServers() {
		return remoteServers;
	}

	public static void setBulletinBoard(BulletinBoard bulletinBoard) {
		ServiceLocator.bulletinBoard = bulletinBoard;
	}

	public static void setFolderSecurityMgr(FolderSecurityMgr folderSecurityMgr) {
		ServiceLocator.folderSecurityMgr = folderSecurityMgr;
	}

	public static FolderSecurityMgr folderSecurityMgr() {
		return folderSecurityMgr;
	}

	public static void setAttributeControlCache(TemplateCache attributeControlCache) {
		ServiceLocator.attributeControlCache = attributeControlCache;
	}

	public static TemplateCache attributeControlCache() {
		return attributeControlCache;
	}

	public static void setLocalAdminService(LocalAdminService localAdminService) {
		ServiceLocator.localAdminService = localAdminService;
	}

	public static LocalAdminService getLocalAdminService() {
		return localAdminService;
	}

	public static void setUserCountCache(CountCache<LdapUserCount, Integer> userCountCache) {
		ServiceLocator.userCountCache = userCountCache;
	}

	/**
	 * Returns the cache object, not a count.
	 */
	public static CountCache<LdapUserCount, Integer> userCountCache() {
		return userCountCache;
	}

	public static void setGroupCountCache(CountCache<LdapGroupCount, Integer> groupCountCache) {
		ServiceLocator.groupCountCache = groupCountCache;
	}

	public static CountCache<LdapGroupCount, Integer> groupCountCache() {
		return groupCountCache;
	}

	public static void setLicenseManager(LicenseManager licenseManager) {
		ServiceLocator.licenseManager = licenseManager;
	}

	/**
	 * LoginUtils reads this on every login that passes its database check.
	 */
	public static LicenseManager licenseManager() {
		return licenseManager;
	}

	public static void setSessionPool(SessionPool sessionPool) {
		ServiceLocator.sessionPool = sessionPool;
	}

	public static SessionPool sessionPool() {
		return sessionPool;
	}

	public static void setAccentApi(AccentApi accentApi) {
		ServiceLocator.accentApi = accentApi;
	}

	public static void setProcessService(ProcessService processService) {
		ServiceLocator.processService = processService;
	}

	public static ProcessService processService() {
		return processService;
	}

	public static void setRepository(SqlRepository repository) {
		ServiceLocator.repository = repository;
	}

	public static SqlRepository repository() {
		return repository;
	}

	public static void setReleases(Releases releases) {
		ServiceLocator.releases = releases;
	}

	public static Releases releases() {
		return releases;
	}

	public static void setCacheManager(CacheManager cacheManager) {
		ServiceLocator.cacheManager = cacheManager;
	}

	/**
	 * Every caller gets the same CacheManager object, so caches fetched from it are shared across
	 * threads.
	 */
	public static CacheManager cacheManager() {
		return cacheManager;
	}

	public static void setLdapUserGroupCache(LdapUserGroupCache ldapUserGroupCache) {
		ServiceLocator.ldapUserGroupCache = ldapUserGroupCache;
	}

	public static LdapUserGroupCache ldapUserGroupCache() {
		return ldapUserGroupCache;
	}

	public static void setLdapDynamicPrivilegesMgr(LdapDynamicPrivilegesMgr ldapDynamicPrivilegesMgr) {
		ServiceLocator.ldapDynamicPrivilegesMgr = ldapDynamicPrivilegesMgr;
	}

	public static LdapDynamicPrivilegesMgr ldapDynamicPrivilegesMgr() {
		return ldapDynamicPrivilegesMgr;
	}

	public static void setGeneralTriggerService(GeneralTriggerService generalTriggerService) {
		ServiceLocator.generalTriggerService = generalTriggerService;
	}

	/**
	 * GeneralTriggerService and TriggerService are distinct types held in distinct slots, and
	 * neither setter sets the other.
	 */
	public static void setTriggerService(TriggerService triggerService) {
		ServiceLocator.triggerService = triggerService;
	}

	public static void setModifyService(ModifyServiceImpl modifyService) {
		ServiceLocator.modifyService = modifyService;
	}

	/**
	 * This setter and the one above take the implementation classes ModifyServiceImpl and
	 * TransitionServiceImpl themselves, not interfaces.
	 */
	public static void setTransitionService(TransitionServiceImpl transitionService) {
		ServiceLocator.transitionService = transitionService;
	}

	public static void setAttachmentService(AttachmentService attachmentService) {
		ServiceLocator.attachmentService = attachmentService;
	}

	public static void setEsdSessionStarter(EsdSessionStarter esdSessionStarter) {
		ServiceLocator.esdSessionStarter = esdSessionStarter;
	}

	public static void setUserQueryService(UserQueryService userQueryService) {
		ServiceLocator.userQueryService = userQueryService;
	}

	public static void setObjectRegistrars(ObjectRegistrars objectRegistrars) {
		ServiceLocator.objectRegistrars = objectRegistrars;
	}

	public static void setRemoteServerFactory(RemoteServerServiceFactory remoteServerFactory) {
		ServiceLocator.remoteServerFactory = remoteServerFactory;
	}

	public static void setSyncService(SyncService syncService) {
		ServiceLocator.syncService = syncService;
	}

	public static SyncService syncService() {
		return syncService;
	}

	public static void setAdHocCentralServerFactory(AdHocCentralServerServiceFactory adHocCentralServerFactory) {
		ServiceLocator.adHocCentralServerFactory = adHocCentralServerFactory;
	}

	public static void setEventBroadcaster(OrEvents eventBroadcaster) {
		ServiceLocator.eventBroadcaster = eventBroadcaster;
	}

	public static void setSyncEventConsumers(SyncEventConsumers syncEventConsumers) {
		ServiceLocator.syncEventConsumers = syncEventConsumers;
	}

	public static SyncEventConsumers syncEventConsumers() {
		return syncEventConsumers;
	}

	public static void setCentralServerFactory(CentralServerServiceFactory centralServerFactory) {
		ServiceLocator.centralServerFactory = centralServerFactory;
	}

	/**
	 * Returns the factory held for central servers; the ad hoc factory is a separate slot with its
	 * own setter.
	 */
	public static CentralServerServiceFactory centralServerFactory() {
		return centralServerFactory;
	}

	public static void setLegacyBulletinDispatchers(LegacyBulletinDispatchers legacyBulletinDispatchers) {
		ServiceLocator.legacyBulletinDispatchers = legacyBulletinDispatchers;
	}

	public static LegacyBulletinDispatchers legacyBulletinDispatchers() {
		return legacyBulletinDispatchers;
	}

	public static void setBulletinDispatcher(BulletinDispatcher bulletinDispatcher) {
		ServiceLocator.bulletinDispatcher = bulletinDispatcher;
	}

	public static void setTaskTokens(TaskTokens taskTokens) {
		ServiceLocator.taskTokens = taskTokens;
	}

	public static void setTaskService(TaskService taskService) {
		ServiceLocator.taskService = taskService;
	}

	public static void setCommonApi(CommonApi commonApi) {
		ServiceLocator.commonApi = commonApi;
	}

	public static void setChangeTriggerApi(ChangeTriggerApi changeTriggerApi) {
		ServiceLocator.changeTriggerApi = changeTriggerApi;
	}

	public static void setDatabaseInfoProvider(DatabaseInfoProvider databaseInfoProvider) {
		ServiceLocator.databaseInfoProvider = databaseInfoProvider;
	}

	public static DatabaseInfoProvider databaseInfoProvider() {
		return databaseInfoProvider;
	}

	public static void setLocalExporter(LocalExporter localExporter) {
		ServiceLocator.localExporter = localExporter;
	}

	public static void setMigrateService(MigrateService migrateService) {
		ServiceLocator.migrateService = migrateService;
	}

	public static void setStateMap(StateMap stateMap) {
		ServiceLocator.stateMap = stateMap;
	}

	public static StateMap stateMap() {
		return stateMap;
	}

	public static void setPrivilegeProvider(PrivilegeProvider privilegeProvider) {
		ServiceLocator.privilegeProvider = privilegeProvider;
	}

	/**
	 * PeriodicThread's job reads this at each run, so a later setPrivilegeProvider takes effect at
	 * that job's next run without restarting it.
	 */
	public static PrivilegeProvider privilegeProvider() {
		return privilegeProvider;
	}

	public static void setProjectService(ProjectService projectService) {
		ServiceLocator.projectService = projectService;
	}

	public static void setPinger(RemoteServerPinger pinger) {
		ServiceLocator.pinger = pinger;
	}

	public static RemoteServerPinger pinger() {
		return pinger;
	}

	public static void setSnapshotPushers(SnapshotPushers snapshotPushers) {
		ServiceLocator.snapshotPushers = snapshotPushers;
	}

	public static SnapshotPushers snapshotPushers() {
		return snapshotPushers;
	}

	public static void setRedundantServers(RedundantServers redundantServers) {
		ServiceLocator.redundantServers = redundantServers;
	}

	public static RedundantServers redundantServers() {
		return redundantServers;
	}

	public static void setOAuthHttpRequester(OAuthHttpRequester oAuthHttpRequester) {
		ServiceLocator.oAuthHttpRequester = oAuthHttpRequester;
	}

	public static void setOAuthConsumerService(OAuthConsumerService oAuthConsumerService) {
		ServiceLocator.oAuthConsumerService = oAuthConsumerService;
	}

	public static OAuthConsumerService oAuthConsumerService() {
		return oAuthConsumerService;
	}

	public static void setOAuthFriendService(OAuthFriendService oauthFriendService) {
		ServiceLocator.oauthFriendService = oauthFriendService;
	}

	public static OAuthFriendService oauthFriendService() {
		return oauthFriendService;
	}

	/**
	 * Its OAuthService type is imported from outside this server's packages, unlike the three
	 * OAuth slots before it.
	 */
	public static void setOAuthService(OAuthService oAuthService) {
		ServiceLocator.oAuthService = oAuthService;
	}

	public static void setUiPreviewService(UiPreviewService uiPreviewService) {
		ServiceLocator.uiPreviewService = uiPreviewService;
	}

	public static UiPreviewService uiPreviewService() {
		return uiPreviewService;
	}
}
