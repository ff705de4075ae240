/*
 * Builds every server service in a fixed order and registers each in the static state of
 * ServiceLocator and PTUtility, where later steps and other classes fetch them. Which services
 * exist depends on whether ServerTypeService reports a central, remote or standalone server.
 * Directories, settings and Velocity come first, then system data, licensing, sessions, repository
 * and process services, then the mode-specific sync and bulletin services, which start only after
 * the configuration check. Periodic threads, cluster registration and dispatchers start later on a
 * one-shot timer task. shutdown stops services by the same server type and expects startup to have
 * run. patchWebXml and removeOslcFromWebXml add or remove the OSLC servlet entries in web.xml
 * according to whether the OSLC marker file exists.
 */
package com.torlavex.cs;

import com.hcl.cm.ldap.client.LdapException;
import com.hcl.ds.data.LdapDataService;
import com.hcl.ds.ldap.LdapServiceProvider;
import com.hcl.ds.ldap.LdapUtil;
import com.ibm.rational.oauth.OAuthService;
import com.torlavex.cm.annotations.Version;
import com.torlavex.cm.errorapi.CcmException;
import com.torlavex.cm.errorapi.CcmFileException;
import com.torlavex.cm.jrfc.router.CcmRouter;
import com.torlavex.cm.jrfc.router.CcmRouterFactory;
import com.torlavex.cm.servicesenv.ServerProperties;
import com.torlavex.cs.acl.FolderSecurityMgr;
import com.torlavex.cs.api.ChangeTriggerApi;
import com.torlavex.cs.caching.DatabaseInfoProvider;
import com.torlavex.cs.caching.LdapUserGroupCache;
import com.torlavex.cs.config.RemoteServerConfiguration;
import com.torlavex.cs.config.ServerTypeService;
import com.torlavex.cs.config.ServerUtils;
import com.torlavex.cs.config.SystemData;
import com.torlavex.cs.dbaccess.AccentApi;
import com.torlavex.cs.dra.DraService;
import com.torlavex.cs.dynamicroles.LdapDynamicPrivilegesMgr;
import com.torlavex.cs.dynamicroles.PrivilegeProvider;
import com.torlavex.cs.dynamicroles.ProjectService;
import com.torlavex.cs.dynamicroles.ProjectsUtils;
import com.torlavex.cs.errors.DatabaseError;
import com.torlavex.cs.errors.ErrorConstants;
import com.torlavex.cs.errors.ErrorUtils;
import com.torlavex.cs.errors.Errors;
import com.torlavex.cs.errors.HostError;
import com.torlavex.cs.internal.api.CommonApi;
import com.torlavex.cs.internal.services.AdHocCentralServerServiceFactory;
import com.torlavex.cs.internal.services.BulletinBoard;
import com.torlavex.cs.internal.services.BulletinDispatcher;
import com.torlavex.cs.internal.services.BulletinPushers;
import com.torlavex.cs.internal.services.CentralNotSetException;
import com.torlavex.cs.internal.services.CentralServerServiceFactory;
import com.torlavex.cs.internal.services.LegacyBulletinDispatchers;
import com.torlavex.cs.internal.services.RemoteServerPinger;
import com.torlavex.cs.internal.services.RemoteServerServiceFactory;
import com.torlavex.cs.internal.services.ServiceUtils;
import com.torlavex.cs.ldap.LdapGroupCount;
import com.torlavex.cs.ldap.LdapUserCount;
import com.torlavex.cs.ldap.ProfileCacheThread;
import com.torlavex.cs.ldap.TDSClient;
import com.torlavex.cs.ldap.TDSService;
import com.torlavex.cs.lifecycle.ProcessService;
import com.torlavex.cs.lifecycle.ProcessServiceImpl;
import com.torlavex.cs.lifecycle.XmlProcessLoader;
import com.torlavex.cs.migrate.ExportSessions;
import com.torlavex.cs.migrate.Importer;
import com.torlavex.cs.migrate.LocalExporter;
import com.torlavex.cs.migrate.MigrateService;
import com.torlavex.cs.oauth.ChangeAuthorizer;
import com.torlavex.cs.oauth.OAuthConsumerService;
import com.torlavex.cs.oauth.OAuthFriendService;
import com.torlavex.cs.oauth.OAuthHttpRequester;
import com.torlavex.cs.or.CentralOrEvents;
import com.torlavex.cs.or.EnginePaths;
import com.torlavex.cs.or.NullOrEvents;
import com.torlavex.cs.or.ObjectRegistrars;
import com.torlavex.cs.process.CrProcessSecurity;
import com.torlavex.cs.process.ExecJarPatcher;
import com.torlavex.cs.process.ObjectProcessSecurity;
import com.torlavex.cs.process.PackageInstaller;
import com.torlavex.cs.process.TaskProcessSecurity;
import com.torlavex.cs.process.trigger.GeneralTriggerService;
import com.torlavex.cs.process.trigger.TriggerService;
import com.torlavex.cs.remote.RemoteServers;
import com.torlavex.cs.repo.Attypes;
import com.torlavex.cs.repo.Releases;
import com.torlavex.cs.repo.SqlRepository;
import com.torlavex.cs.repo.pseudoattr.StateMap;
import com.torlavex.cs.rest.UiPreviewService;
import com.torlavex.cs.rest.controller.ChangeRestServlet;
import com.torlavex.cs.rest.controller.PrefilledSubmits;
import com.torlavex.cs.search.Searcher;
import com.torlavex.cs.session.CmSessionTable;
import com.torlavex.cs.session.DatabaseChangeListener;
import com.torlavex.cs.session.DatabaseListener;
import com.torlavex.cs.session.EsdSessionStarter;
import com.torlavex.cs.session.HostSettings;
import com.torlavex.cs.session.NamedThreadFactory;
import com.torlavex.cs.session.PeriodicDBEventPoller;
import com.torlavex.cs.session.SystemDataTransactionSettings;
import com.torlavex.cs.sync.RedundantServers;
import com.torlavex.cs.sync.SnapshotPushers;
import com.torlavex.cs.sync.SyncService;
import com.torlavex.cs.sync.consume.StaleDetector;
import com.torlavex.cs.sync.consume.SyncEventConsumers;
import com.torlavex.cs.task.CentralTaskStrategy;
import com.torlavex.cs.task.StandaloneTaskStrategy;
import com.torlavex.cs.task.TaskService;
import com.torlavex.cs.task.TaskStrategy;
import com.torlavex.cs.trends.util.TrendDataLoader;
import com.torlavex.cs.user.LocalAdminService;
import com.torlavex.cs.user.TaskTokens;
import com.torlavex.cs.user.UserQueryService;
import com.torlavex.cs.user.UserTable;
import com.torlavex.cs.util.CountCache;
import com.torlavex.cs.util.DbUtils;
import com.torlavex.cs.util.ForgotPasswordUtils;
import com.torlavex.cs.util.LicenseManager;
import com.torlavex.cs.util.LicenseManagerImpl;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.PeriodicThread;
import com.torlavex.cs.util.ServerLogUtility;
import com.torlavex.cs.util.ServiceLocator;
import com.torlavex.cs.util.Settings;
import com.torlavex.cs.util.SharedPreferencesOutsourcer;
import com.torlavex.cs.util.licenseprocess.LicenseManagerProcessImpl;
import com.torlavex.cs.wslet.TemplateCache;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.oauth.SimpleOAuthValidator;
import net.sf.ehcache.CacheManager;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.velocity.app.Velocity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Starts and stops Rational Change.
 */
@Version("@(#) %full_filespec: Bootstrap.java,170:java:W#1 %")
public class Bootstrap {

	private static final Logger log = Logger.getLogger( Bootstrap.class );

	/**
	 * Assigned only in central or remote mode, started after the configuration check and stopped
	 * by shutdown in those same two modes; a standalone server leaves it null and never touches
	 * it.
	 */
	private static StaleDetector staleRelationDetector;

	private Bootstrap() {
		// we don't want this class to be instantiated
	}

	/**
	 * Stores the container's protocol, host, port and context root in PTUtility's static state and
	 * logs each value; startup calls it after Velocity is initialised, inside the outer try, so a
	 * failure here is logged as fatal.
	 */
	private static void setWebServerDetails(File rootDir, File ccmHome, String servletContainer,
			String protocol, String contextRoot, String hostname, int port) {

		log.info( "Initializing Rational Change..." );
		log.debug( "Log level: " + Logger.getLogger( "com.torlavex.cs" ).getLevel() );
		log.info( "Servlet container: " + servletContainer );
		log.info( "Locale: " + Locale.getDefault().toString() );
		log.info( "Loading initialization parameters:" );
		log.info( "\trootDir = " + rootDir );

		PTUtility.setCcmHome( ccmHome.getAbsolutePath() );
		log.info( "\tccm_home = " + ccmHome );
		PTUtility.setServerPort( port );
		log.info( "\tport = " + port );

		PTUtility.setContextRoot( contextRoot );
		log.info( "\tcontextRoot=" + contextRoot );

		PTUtility.setServerProtocol( protocol );
		log.info( "\tprotocol = " + protocol );
		PTUtility.setServerName( hostname );
		log.info( "\thostname = " + hostname );
	}

	/**
	 * Start the core of Rational Change.
	 */
	public static void startup(File rootDir, File ccmHome, String servletContainer, String protocol,
			String hostname, int port, String contextRoot) {
		try {
			// A failure to read the server properties under ccmHome is rethrown unchecked before
			// the outer try begins, so it leaves startup without the fatal log entry written for
			// later failures.
			System.setProperty( "ccm.home", ccmHome.getAbsolutePath() );
			ServerProperties.getInstance( ccmHome );
		}
		catch (CcmFileException e1) {
			throw new RuntimeException( e1 );
		}

		PTUtility.setRootDir( rootDir.getAbsolutePath() );
		PTUtility.setLicensingLibraryPath( PTUtility.getChangeHome() );

		PTUtility.setTrapezeWsfilesDir( "trapeze/wsfiles/" );
		// The log and data log created here are the last things shutdown closes, through
		// closeDataLog and closeLog.
		PTUtility.createLog( PTUtility.getLogDir() );
		DbUtils.CreateDataLog( PTUtility.getSystemDir() );
		PTUtility.setDebug( false );

		try {
			// Both settings objects read from the system directory; this "app" instance is also
			// the one that later supplies migrate_block_size.
			Settings settings = new Settings( new File( PTUtility.getSystemDir() ), "app" );
			ServiceLocator.setAppSettings( settings );
			ServiceLocator.setSyncSettings( new Settings( new File( PTUtility.getSystemDir() ), "sync" ) );
			ServiceLocator.setPrefilledSubmits( new PrefilledSubmits() );
			ServiceLocator.setEnginePaths( new EnginePaths() );
			ServiceLocator.setDraService( DraService.getInstance() );

			// Falls back to 1000 when the setting is absent. With a core size of 0 and a
			// SynchronousQueue, no task ever waits in a queue: once all threadPoolMaxSize threads
			// are busy, CallerRunsPolicy runs the task on the submitting thread instead of
			// rejecting it, and threads idle for 60 seconds end.
			int threadPoolMaxSize = ServiceLocator.appSettings().getInteger( "generic_thread_pool.max_size", 1000 );

			// Create thread pool that will start a separate thread for each task and then reuse
			// previously created threads (up to size threadPoolMaxSize)
			ServiceLocator.setGenericThreadPool( new ThreadPoolExecutor( 0, threadPoolMaxSize, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
					new NamedThreadFactory( "Generic Thread Pool" ), new ThreadPoolExecutor.CallerRunsPolicy() ) );

			// Any exception from Velocity is logged as fatal there and rethrown, which ends
			// startup.
			initVelocity();

			ServerLogUtility.logServerStartup();
			setWebServerDetails( rootDir, ccmHome, servletContainer, protocol, contextRoot, hostname, port );

			// Variables used by CM have now been set. Initialize the sessions and other fun stuff.
			SharedPreferencesOutsourcer sharedPrefOutsourcer = new SharedPreferencesOutsourcer();
			// Initialised before it is registered, so nothing can fetch it from ServiceLocator in
			// an uninitialised state.
			sharedPrefOutsourcer.initialize();
			ServiceLocator.setSharedPreferencesOutsourcer( sharedPrefOutsourcer );

			PTUtility.setCcmRouterPort();

			// The router process name is set when running as central server.
			CcmRouter router = null;
			// Declared outside the inner try because ProjectService is built from it after that
			// block; Java's definite-assignment rule is met because the inner catch always throws.
			LdapDynamicPrivilegesMgr ldapDynamicPrivilegesMgr;
			try {
				log.info( "Creating system data..." );
				// One SystemData object serves as system data, string provider and date format
				// provider.
				SystemData systemData = new SystemData();
				PTUtility.setSystemData( systemData );
				PTUtility.setStringProvider( systemData );
				ServiceLocator.setDateFormatProvider( systemData );
				// Decides the server mode; every later branch, here, in the post-startup task and
				// in shutdown, asks this service.
				ServerTypeService serverTypeService = ServerTypeService.load();
				ServiceLocator.setServerTypeService( serverTypeService );
				RemoteServers remoteServers = new RemoteServers( PTUtility.getWsconfigDir() );
				ServiceLocator.setRemoteServers( remoteServers );

				if (serverTypeService.isCentralServer()) {
					try {
						// On a central server a failure to reach the router is logged with its
						// error stack and rethrown, which aborts startup through the outer
						// handlers.
						router = CcmRouterFactory.getCcmRouter( ccmHome );
						router.setProcessAttribute( RedundantServers.ROUTER_PROCESS_NAME_CENTRAL );
					}
					catch (CcmException e) {
						log.error( e.getErrorStackAsString() );
						throw new ChangeRuntimeException( "Could not set the router process name. There may be a problem reading the Rational Synergy router address file. ", e );
					}
				}

				if (serverTypeService.isCentralServer()) {
					// The pushers are built here but started only by the post-startup task and
					// stopped in shutdown, both on central servers only.
					BulletinBoard bulletinBoard = new BulletinBoard();
					ServiceLocator.setBulletinBoard( bulletinBoard );
					bulletinPushers = BulletinPushers.forCentralServer( remoteServers, bulletinBoard );
				}

				log.info( "Loading CR process security..." );
				PTUtility.setCRProcessSecurity( new CrProcessSecurity() );

				ServiceLocator.setFolderSecurityMgr( new FolderSecurityMgr() );

				ServiceLocator.setAttributeControlCache( new TemplateCache() );

				log.info( "Loading configuration data files..." );
				// Runs before the later queries of system data such as isLdapEnabled,
				// canUseSeparateLicenseProcess and initializeClusterInfo.
				PTUtility.getSystemData().loadConfigurationFiles();

				ServiceLocator.setLocalAdminService( LocalAdminService.getInstance() );

				// Initialize the user and group count caches when LDAP is not enabled
				// and a TDS context is available
				if ((!PTUtility.getSystemData().isLdapEnabled()) && (TDSClient.getInstance().getTdsCtx() != null)) {
					TDSService.initializeSharedPreferenceLock();
					ExecutorService sharedExecutorService = Executors.newCachedThreadPool();
					CountCache<LdapUserCount, Integer> userCountCache = new CountCache<LdapUserCount, Integer>( new LdapUserCount(), sharedExecutorService );
					userCountCache.updateCache();
					CountCache<LdapGroupCount, Integer> groupCountCache = new CountCache<LdapGroupCount, Integer>( new LdapGroupCount(), sharedExecutorService );
					groupCountCache.updateCache();
					ServiceLocator.setUserCountCache( userCountCache );
					ServiceLocator.setGroupCountCache( groupCountCache );
				}

				log.info( "Connecting to Rational license server..." );
				LicenseManager lm = null;
				// Starting the separate license process is guarded, so its failure is only logged.
				// The in-process manager reads license_data.txt from the wsconfig directory, and
				// any exception from it reaches the inner catch, which aborts startup.
				if (PTUtility.getSystemData().canUseSeparateLicenseProcess()) {
					try {
						lm = new LicenseManagerProcessImpl();
						lm.start();
					}
					catch (Exception e) {
						log.error( "Failed to start license process. " + e.getMessage() );
					}
				}
				else {
					lm = new LicenseManagerImpl( PTUtility.getWsconfigDir() + "license_data.txt" );
					lm.start();
				}
				ServiceLocator.setLicenseManager( lm );
				PTUtility.setSupportIdAndPassword( lm.getSupportId(), lm.getSupportPassword() );

				log.info( "Loading session table..." );
				// The session table wraps a new UserTable; its pool is also registered directly,
				// and the pool is started later by StartSessionPool.
				PTUtility.setSessionTable( new CmSessionTable( new UserTable() ) );
				ServiceLocator.setSessionPool( PTUtility.getSessionTable().getSessionPool() );

				ServiceLocator.setAccentApi( new AccentApi() );

				File systemDir = new File( PTUtility.getSystemDir() );

				// The process definition is loaded as XML from the system directory. A false
				// result from loadProcess means nothing was loaded and is not logged; an exception
				// is logged and startup continues.
				ProcessService processService = new ProcessServiceImpl( systemDir, new XmlProcessLoader() );
				ServiceLocator.setProcessService( processService );

				log.info( "Checking for installed CR process..." );
				try {
					if (processService.loadProcess()) {
						log.info( "Loaded CR process..." );
					}
				}
				catch (Exception e1) {
					log.error( e1.getMessage() );
				}

				// One Connections object, read from jdbc_datasources.xml, is shared by the
				// repository, its attribute types and the releases.
				Connections connections = new Connections( PTUtility.getWsconfigDir()
						+ "jdbc_datasources.xml" );
				ServiceLocator.setRepository( new SqlRepository( connections, new Attypes(
						connections ) ) );
				ServiceLocator.setReleases( new Releases( connections ) );

				ServiceLocator.setCacheManager( new CacheManager() );
				ServiceLocator.setLdapUserGroupCache( new LdapUserGroupCache() );

				ldapDynamicPrivilegesMgr = new LdapDynamicPrivilegesMgr();
				ServiceLocator.setLdapDynamicPrivilegesMgr( ldapDynamicPrivilegesMgr );

				// trigger management
				GeneralTriggerService generalTriggerService = new GeneralTriggerService();
				TriggerService triggerService = new TriggerService();
				ServiceLocator.setGeneralTriggerService( generalTriggerService );
				ServiceLocator.setTriggerService( triggerService );

				ModifyServiceImpl modifyService = new ModifyServiceImpl();
				ServiceLocator.setModifyService( modifyService );

				// Created after the trigger, process and system data services because it is built
				// from them; ChangeTriggerApi later reuses this instance.
				TransitionServiceImpl transitionService = new TransitionServiceImpl( triggerService, processService, generalTriggerService, systemData );
				ServiceLocator.setTransitionService( transitionService );

				AttachmentService attachmentService = new AttachmentService();
				ServiceLocator.setAttachmentService( attachmentService );

				// EsdSessionStarter and ExportSessions each get their own
				// SystemDataTransactionSettings over the same systemData.
				EsdSessionStarter esdSessionStarter = new EsdSessionStarter( new SystemDataTransactionSettings( systemData ) );
				ServiceLocator.setEsdSessionStarter( esdSessionStarter );

				UserQueryService userQueryService = new UserQueryService();
				ServiceLocator.setUserQueryService( userQueryService );
				// Must precede the mode branch below, which reads getClusterInfo on a central
				// server.
				PTUtility.getSystemData().initializeClusterInfo();

				// Set only in central and standalone mode, so in remote mode the TaskService built
				// below receives null.
				TaskStrategy taskStrategy = null;
				if (serverTypeService.isCentralServer()) {
					log.info( "Starting in central server mode." );

					// When no cluster info exists, no central server name bulletin is added.
					if (PTUtility.getSystemData().getClusterInfo() != null)
						ServerUtils.addCentralServerNameBulletin( PTUtility.getSystemData().getClusterInfo().getCentralServerName() );

					ServiceLocator.setObjectRegistrars( new ObjectRegistrars() );
					ServiceLocator.setRemoteServerFactory( new RemoteServerServiceFactory() );

					ServiceLocator.setSyncService( SyncService.forCentralServer( PTUtility.getSyncLogDir() ) );
					ServiceLocator.setAdHocCentralServerFactory( new AdHocCentralServerServiceFactory() );
					ServiceLocator.setEventBroadcaster( new CentralOrEvents() );
					ServiceLocator.setSyncEventConsumers( SyncEventConsumers.forCentralOrRemoteServer() );
					// Central and remote servers each get their own kind of detector; it starts
					// only after the configuration check.
					staleRelationDetector = StaleDetector.forCentralServer();
					taskStrategy = new CentralTaskStrategy();
				}
				else if (serverTypeService.isRemoteServer()) {
					log.info( "Starting in remote server mode." );
					ServiceLocator.setObjectRegistrars( new ObjectRegistrars() );

					// The same configuration object feeds the central server factory and the
					// legacy dispatchers, and that one factory is registered as both the central
					// and the ad hoc central factory.
					RemoteServerConfiguration remoteServerConfiguration = RemoteServerConfiguration.getInstance();
					CentralServerServiceFactory centralServerServiceFactory = new CentralServerServiceFactory(
							remoteServerConfiguration );
					ServiceLocator.setCentralServerFactory( centralServerServiceFactory );
					ServiceLocator.setAdHocCentralServerFactory( centralServerServiceFactory );
					ServiceLocator.setEventBroadcaster( new NullOrEvents() );
					ServiceLocator.setSyncEventConsumers( SyncEventConsumers.forCentralOrRemoteServer() );
					staleRelationDetector = StaleDetector.forRemoteServer();

					ServiceLocator.setLegacyBulletinDispatchers( new LegacyBulletinDispatchers( remoteServerConfiguration ) );

					BulletinDispatcher bulletinDispatcher = new BulletinDispatcher( "<URL no longer used>" );
					// Known listeners are attached before the dispatcher is registered, so callers
					// fetching it from ServiceLocator see them in place.
					BulletinDispatcher.addKnownListeners( bulletinDispatcher );
					ServiceLocator.setBulletinDispatcher( bulletinDispatcher );
				}
				else {
					// Standalone mode registers only a null event broadcaster and a task strategy:
					// no object registrars, sync consumers or stale detector, which is why
					// shutdown and the post-startup task do nothing mode-specific for it.
					log.info( "Starting in standalone server mode." );
					ServiceLocator.setEventBroadcaster( new NullOrEvents() );
					taskStrategy = new StandaloneTaskStrategy();
				}

				ServiceLocator.setTaskTokens( new TaskTokens() );

				log.info( "Loading task process security..." );
				TaskProcessSecurity taskSecurity = new TaskProcessSecurity();
				PTUtility.setTaskProcessSecurity( taskSecurity );

				log.info( "Loading object process security..." );
				PTUtility.setObjectProcessSecurity( new ObjectProcessSecurity() );

				TaskService taskService = new TaskService( processService, taskSecurity,
						taskStrategy );
				ServiceLocator.setTaskService( taskService );

				CommonApi commonApi = new CommonApi( systemData );
				ServiceLocator.setCommonApi( commonApi );
				ServiceLocator.setChangeTriggerApi( new ChangeTriggerApi( commonApi, processService, transitionService ) );

				ServiceLocator.setDatabaseInfoProvider( new DatabaseInfoProvider() );

				// The sessions to export come from the session table's host list.
				ExportSessions exportSessions = new ExportSessions( PTUtility.getSessionTable().getHostList(), new SystemDataTransactionSettings( systemData ) );
				ServiceLocator.setLocalExporter( new LocalExporter( exportSessions ) );

				if (serverTypeService.isCentralServer()) {
					// Any value of this system property, even an empty one, selects the testing
					// migrate service. Otherwise the block size comes from the app settings, 100
					// by default, narrowed to int.
					if (System.getProperty( "torlavex_change_fake_migrate" ) != null)
						ServiceLocator.setMigrateService( MigrateService.forTesting() );
					else {
						ServiceLocator.setMigrateService( MigrateService.forCentralServer( new Importer(), (int) settings.getLong( "migrate_block_size", 100 ), staleRelationDetector ) );
					}
				}

				ForgotPasswordUtils.managePasswordLink();

				try {
					// Stored errors disable their components: each database with a recorded error
					// is disabled; a host error disables the host if it is configured, otherwise
					// the error is removed. For example, a host error named X with no host X in
					// GetCcmHosts is deleted. Any exception, including a ClassCastException from
					// the unchecked raw List casts, is logged only at debug level.
					Errors.getInstance().initialize();
					for (DatabaseError dbError : (List<DatabaseError>) (List) Errors.getInstance().getErrors( ErrorConstants.ErrorComponent.DATABASE )) {
						PTUtility.getSystemData().getCcmDatabase( dbError.getPath() ).setEnabled( false );
					}
					for (HostError hostError : (List<HostError>) (List) Errors.getInstance().getErrors( ErrorConstants.ErrorComponent.HOST )) {
						HostSettings host = PTUtility.getSystemData().GetCcmHosts().get( hostError.getName() );
						if (null != host) {
							// The host's enabled flag takes a string, so "false" is passed.
							host.setEnabled( new Boolean( false ).toString() );
						}
						else {
							ErrorUtils.removeComponentError( hostError );
						}
					}
				}
				catch (Exception e) {
					log.debug( "Unable to load server errors. " + e.getMessage() );
				}

			}
			catch (Exception e) {
				// Any exception in the block above is logged as fatal and rethrown, which ends
				// startup.
				log.fatal( "Configuration data initialization error", e );
				throw new RuntimeException( e );
			}

			try {
				log.info( "Checking configuration data..." );
				// A false result only warns; an exception from the check is fatal.
				boolean check = PTUtility.getSystemData().CheckData();
				if (!check) {
					log.warn( "Configuration data consistency check error." );
				}
			}
			catch (Exception e) {
				log.fatal( "Configuration data consistency check error.", e );
				throw new RuntimeException( e );
			}

			ServiceLocator.setStateMap( new StateMap() );

			TrendDataLoader.loadSerializedInformation();

			ServiceLocator.setPrivilegeProvider( new PrivilegeProvider() );
			// Uses the privileges manager created inside the block above.
			ServiceLocator.setProjectService( new ProjectService( ldapDynamicPrivilegesMgr ) );

			try {
				log.info( "Loading session data..." );
				// A failure to start the pool only warns, so the server can come up without a
				// session.
				PTUtility.getSessionTable().StartSessionPool( 1, true, true );
			}
			catch (Exception e) {
				log.warn( "Could not start minimum session pool." , e);
			}

			PTUtility.getSystemData().initializeCMRelease();

			// The file content is trimmed; when it is empty, no build number is set and only an
			// info message is logged.
			String buildnum = PackageInstaller.ReadFile( PTUtility.getSystemDir() + "buildnum",
					false ).trim();

			if (!buildnum.equals( "" )) {
				PTUtility.setBuildNumber( buildnum );
			}
			else {
				log.info( "Failed to read in buildnum file." );
			}

			// Message string to display after all data has been initialized
			log.info( "Initializing system variables..." );
			log.info( "\tUrlVir: " + PTUtility.getUrlVir() );
			log.info( "\tRoles: " + PTUtility.getSystemData().GetSystemRolesInStringFormat() );
			log.info( "\tOptionalArgs: "
					+ PTUtility.getSystemData().GetOptionalStartArgs() );

			ServiceUtils.checkDBCollision();

			// TDS
			try {
				// LDAP services start only when LDAP is configured; an LdapException is logged at
				// info level and startup continues.
				if (LdapUtil.isLDAPConfigured()) {
					LdapServiceProvider.init();
				}
			}
			catch (LdapException ldape) {
				log.info( ldape.getMessage() );
			}

			ServerTypeService myServerType = ServiceLocator.getServerTypeService();
			// start up central services, if central
			if (myServerType.isCentralServer()) {
				// On a central server the sync service, event consumers, stale detector and pinger
				// start now. Snapshot pushers and redundant servers are only created here; they
				// start or register in the post-startup task.
				ServiceLocator.syncService().start();
				ServiceLocator.syncEventConsumers().start();
				staleRelationDetector.start();

				RemoteServerPinger remoteServerPinger = new RemoteServerPinger();
				ServiceLocator.setPinger( remoteServerPinger );
				ServiceLocator.pinger().start();

				ServiceLocator.setSnapshotPushers( SnapshotPushers.forCentralServer( PTUtility.getSystemData().getCentralCrDatabase(), ServiceLocator.databaseInfoProvider(),
						new File( PTUtility.getSyncLogDir(), "all_task_databases" ), PTUtility.getSessionTable().getSessionPool(), remoteServerPinger, ServiceLocator.syncService() ) );
				ServiceLocator.setRedundantServers( RedundantServers.forCentralServer( router, PTUtility.getBaseUrl(), PTUtility.getRealBaseUrl(),
						PTUtility.getSystemData().getCentralCrDatabase() ) );

				try {
					// The license count is the number of configured remote servers, so three
					// remote servers request three. Any failure is logged and startup continues
					// without those licenses.
					ServiceLocator.licenseManager().checkoutCentralLicenses( PTUtility.getSystemData().getClusterInfo().getClusterGuid(), ServiceLocator.remoteServers().getRemoteServers().size() );
				}
				catch (Exception e) {
					log.error( "Unable to check out central and remote licenses" + ", server will be unusable until this is corrected." );
				}

			}
			else if (myServerType.isRemoteServer()) {
				// A remote server starts only its event consumers and stale detector here.
				ServiceLocator.syncEventConsumers().start();
				staleRelationDetector.start();
			}

			// Initialize the TDS application registry
			if (!ServiceLocator.getServerTypeService().isRemoteServer()) {
				// Remote servers skip the TDS registry, matching the post-startup task and
				// shutdown, which skip the profile cache thread on remote servers.
				ServerUtils.initializeTdsApplicationRegistry();
			}

			try {
				File webXmlFile = new File( PTUtility.getWebInfDir(), "web.xml" );
				// True only when the OSLC entries were newly written; false when the marker file
				// is absent or the mapping already exists. A ChangeException is logged and startup
				// continues.
				if (patchWebXml( webXmlFile )) {
					log.info( "Successfully patched to web.xml." );
					log.info( "The OSLC API has been successfully installed. You must restart Rational Change to activate it." );
				}
			}
			catch (ChangeException e1) {
				log.error( e1.getMessage() );
				log.error( "Failed to apply localization patch to web.xml." );
			}

			ServiceLocator.setOAuthHttpRequester( new OAuthHttpRequester() );
			// The same consumer service is registered on its own and passed to OAuthService.
			OAuthConsumerService oauthConsumerService = OAuthConsumerService.load();
			ServiceLocator.setOAuthConsumerService( oauthConsumerService );
			ServiceLocator.setOAuthFriendService( OAuthFriendService.load() );

			ServiceLocator.setOAuthService( new OAuthService( new SimpleOAuthValidator(), oauthConsumerService,
					new ChangeAuthorizer() ) );

			UiPreviewService uiPreviewService = UiPreviewService.load();
			ServiceLocator.setUiPreviewService( uiPreviewService );

			ServiceLocator.setOAuthService( new OAuthService( new SimpleOAuthValidator(), oauthConsumerService, new ChangeAuthorizer() ) );

			new DatabaseChangeListener();

			// Start Post Startup Tasks
			postStartupTimer = new Timer( "Post Startup Tasks" );
			TimerTask tasks = new PostStarupTasks();
			// Runs once, 3500 ms after startup returns, on its own non-daemon timer thread, which
			// shutdown cancels.
			// "Rational Change has started" is therefore logged before the periodic threads,
			// cluster registration and dispatchers are running.
			postStartupTimer.schedule( tasks, 3500 );

		}
		catch (RuntimeException re) {
			// Every RuntimeException from the outer block is logged as fatal and rethrown, so the
			// final "started" message appears only when startup completed.
			log.fatal( "Failed to start Rational Change. More details may be available in the application server logs." ,
					re );
			throw re;
		}
		log.info( "Rational Change has started." );
	}

	static boolean patchWebXml(File webXmlFile) throws ChangeException {
		if (!PTUtility.getOslcFile().exists()) {
			// OSLC is not enabled
			return false;
		}

		Document doc;
		try {
			doc = XmlMgrBase.loadDocument( webXmlFile );
		}
		catch (Exception e) {
			throw new ChangeException( "Failed to load " + webXmlFile + ": " + e, e );
		}
		boolean isPatched = false;
		// check for possible patch against web.xml for oslc servlet mapping
		NodeList urlPatternNodes = doc.getElementsByTagName( "url-pattern" );
		for ( int i = 0; i < urlPatternNodes.getLength(); ++i )
		{
			if ("/oslc/*".equals( ((Element) urlPatternNodes.item( i )).getTextContent().trim() ))
			{
				isPatched = true;
				break;
			}
		}
		if (isPatched) 
		{
			return false;
		}
		else
		{
		
			// Attach the OSLC servlet before the welcome-file list, or else before the
			// first servlet
			NodeList list = doc.getElementsByTagName( "welcome-file-list" );
			// Without a welcome-file-list element, the first servlet element is the insertion
			// point; with neither, the file is left unchanged and the exception tells the reader
			// what to add by hand.
			if (list.getLength() <= 0) {
				list = doc.getElementsByTagName( "servlet" );
			}
			if (list.getLength() <= 0) {
				throw new ChangeException(
                        "web.xml could not be patched. You must manually add the OSLC servlet to your web.xml: " +
                         "<servlet-mapping>\r\n" +
                         "    <servlet-name>action</servlet-name>\r\n" +
                         "    <url-pattern>/oslc/*</url-pattern>\r\n" +
                         "</servlet-mapping>" +""
				);
			}
	
			Node oslcNode = createOslcServletFrag( doc );
	
			// item(0) is the first match in document order.
			Node refNode = list.item( 0 );
			Node parent = refNode.getParentNode();
	
			// Inserting a DocumentFragment moves its children into the parent in order, servlet
			// then both mappings, and leaves the fragment itself empty.
			parent.insertBefore( oslcNode, refNode );
	
			try {
				writeDocument( doc, webXmlFile );
			}
			catch (TransformerException e) {
				throw new ChangeException( "Failed to update " + webXmlFile + ": " + e, e );
			}
			return true;
		}
	}

	/**
	 * Reverses patchWebXml only while the OSLC marker file is absent. The file is rewritten only
	 * if something was removed. The /rootservices mapping that the patch adds goes as well.
	 */
	public static boolean removeOslcFromWebXml() throws Exception {
		File webXmlFile = new File( PTUtility.getWebInfDir(), "web.xml" );

		/* if we are using OSLC then DO NOT unpatch web.xml */
		if (PTUtility.getOslcFile().exists()) {
			return false;
		}

		Document doc = XmlMgrBase.loadDocument( webXmlFile );

		boolean changed = false;

		// The |= operator does not short-circuit, so both the servlet and the servlet-mappings are
		// removed even when the first call already changed the document.
		changed |= removeOslcElement( doc, "servlet" );
		changed |= removeOslcElement( doc, "servlet-mapping" );

		if (!changed) {
			return false;
		}

		writeDocument( doc, webXmlFile );
		return true;
	}

	private static boolean removeOslcElement(Document doc, String nodeName) {
		NodeList servletElmList = doc.getElementsByTagName( nodeName );
		boolean removed = false;
		// Every matching element is removed. The NodeList is live, so it is walked from the end:
		// removing an element shifts only the indexes already visited.
		for ( int ii = servletElmList.getLength() - 1; ii >= 0; --ii )
		{
			Element servletElm = (Element) servletElmList.item( ii );
			Element servletNameElm = XmlMgrBase.getChildElementByTagName(
					servletElm, "servlet-name" );
			Element patternElm = XmlMgrBase.getChildElementByTagName( servletElm, "url-pattern" );
			if ((servletNameElm != null && "oslc".equals( servletNameElm.getTextContent().trim() ))
					|| (patternElm != null && "/rootservices".equals( patternElm.getTextContent().trim() ))) {
				servletElm.getParentNode().removeChild( servletElm );
				removed = true;
			}
		}
		return removed;
	}

	private static Node createOslcServletFrag(Document doc) {
		Node oslcNode = doc.createDocumentFragment();

		Element servletElm = doc.createElement( "servlet" );
		Element nameElm = doc.createElement( "servlet-name" );
		nameElm.appendChild( doc.createTextNode( "oslc" ));
		servletElm.appendChild( nameElm );
		Element classElm = doc.createElement( "servlet-class" );
		classElm.appendChild( doc.createTextNode( ChangeRestServlet.class.getName() ) );
		servletElm.appendChild( classElm );
		oslcNode.appendChild( servletElm );

		Element servletMappingElm = doc.createElement( "servlet-mapping" );
		Element servletNameElm = doc.createElement( "servlet-name" );
		servletNameElm.appendChild( doc.createTextNode( "oslc" ) );
		servletMappingElm.appendChild( servletNameElm );
		Element patternElm = doc.createElement( "url-pattern" );
		patternElm.appendChild( doc.createTextNode( "/oslc/*" ) );
		servletMappingElm.appendChild( patternElm );
		oslcNode.appendChild( servletMappingElm );

		Element actionMappingElm = doc.createElement( "servlet-mapping" );
		Element actionServletNameElm = doc.createElement( "servlet-name" );
		actionServletNameElm.appendChild( doc.createTextNode( "action" ) );
		actionMappingElm.appendChild( actionServletNameElm );
		Element actionPatternElm = doc.createElement( "url-pattern" );
		actionPatternElm.appendChild( doc.createTextNode( "/rootservices" ) );
		actionMappingElm.appendChild( actionPatternElm );
		oslcNode.appendChild( actionMappingElm );

		return oslcNode;
	}

	/**
	 * Overwrites xmlFile in place, with indentation, using the encoding from the document's XML
	 * declaration, if it has one.
	 */
	public static void writeDocument(Document doc, File xmlFile) throws TransformerException {
		// set up a transformer
		TransformerFactory transfac = TransformerFactory.newInstance();
		// A transformer built without a stylesheet copies the DOM unchanged to the output.
		Transformer trans = transfac.newTransformer();
		// Without a declared encoding, the transformer's default for XML output, UTF-8, is used.
		if (doc.getXmlEncoding() != null) {
			trans.setOutputProperty( OutputKeys.ENCODING, doc.getXmlEncoding() );
		}
		trans.setOutputProperty( OutputKeys.INDENT, "yes" );

		DOMSource source = new DOMSource( doc );
		StreamResult result = new StreamResult( xmlFile );
		trans.transform( source, result );
	}

	/**
	 * Asks the central server at url to refresh its caches for remote servers. No central
	 * configured is ignored; any other failure is logged as a warning with details at debug level,
	 * so it never throws and the caller's loop reaches every URL.
	 */
	private static void notifyCentralThatRemoteStarted(String url) {
		try {
			ServiceLocator.centralServerFactory().connectTo( url ).refreshRemoteCaches();
			log.info( "Connected to central server." );
		}
		catch (CentralNotSetException e) {
			// noop: no central server is configured
		}
		catch (Exception e) {
			log.warn( "The central server is not available." );
			log.debug( "Could not contact central server.", e );
		}
	}

	/**
	 * Set only when the server is central; the post-startup task starts it and shutdown stops it,
	 * both only in central mode.
	 */
	private static BulletinPushers bulletinPushers;

	/**
	 * Holds the one-shot timer created at the end of startup.
	 */
	private static Timer postStartupTimer;

	/**
	 * Stop the core of Rational Change.
	 */
	public static void shutdown() {
		// Cancelled first, so a post-startup task that has not yet run will not start during
		// shutdown; Timer.cancel does not interrupt a task already running.
		postStartupTimer.cancel();
		ServerTypeService myServerType = ServiceLocator.getServerTypeService();
		// The central server stops its pushers, pinger, detector, consumers and sync service, and
		// then removes itself from the redundant server registry that the post-startup task
		// joined.
		if (myServerType.isCentralServer()) {
			bulletinPushers.stop();
			ServiceLocator.pinger().stop();
			staleRelationDetector.stop();
			ServiceLocator.syncEventConsumers().stop();
			ServiceLocator.syncService().stop();
			ServiceLocator.redundantServers().unregisterSelf();
		}
		else if (myServerType.isRemoteServer()) {
			// A remote server also stops and removes the legacy dispatchers the post-startup task
			// created for each central URL.
			staleRelationDetector.stop();
			ServiceLocator.syncEventConsumers().stop();
			ServiceLocator.legacyBulletinDispatchers().stopAndRemoveAll();
		}

		Searcher.shutdown();

		// The separate license process is destroyed before the manager itself is shut down.
		ServiceLocator.licenseManager().destroyLicProcess();
		ServiceLocator.licenseManager().shutdown();
		PTUtility.getSessionTable().shutdown();
		ServiceLocator.cacheManager().shutdown();

		// The LDAP data store is shut down only when system data reports LDAP as enabled.
		if (PTUtility.getSystemData().isLdapEnabled()) {
			LdapDataService.getInstance().shutdownDataStore();
		}

		DbUtils.closeDataLog();

		PTUtility.getSystemData().getSharedPreferenceUpdater().shutdownNow();
		ServiceLocator.ldapUserGroupCache().getGroupsUpdateThread().shutdownNow();

		// Sets the poller's stop flag rather than calling a stop method on it.
		PeriodicDBEventPoller.getInstance().setStopState( true );

		// Stop Periodic threads now
		PeriodicThread.getInstance().shutDown();

		// Matches startup, which starts the profile cache thread only on non-remote servers.
		if (!ServiceLocator.getServerTypeService().isRemoteServer())
			ProfileCacheThread.shutDown();

		log.info( "ts_data.xml has been closed" );
		ServerLogUtility.shutdown();
		ExecJarPatcher.execIfNeeded();
		log.info( "Rational Change has stopped." );
		// The final message is logged before LogManager.shutdown closes log4j appenders; later log
		// calls would not be written.
		LogManager.shutdown();
		PTUtility.closeLog();
	}

	/**
	 * Configures Velocity's singleton to load templates from the forms directory through the file
	 * loader, caching them and checking files for changes every 60 seconds, and to log through
	 * log4j. The properties must be set before Velocity.init reads them.
	 */
	private static void initVelocity() {
		try {
			Velocity.addProperty( "runtime.log", PTUtility.getLogDir() + "velocity.log" );
			Velocity.addProperty( "resource.loader", "file" );
			Velocity.addProperty( "file.resource.loader.class",
					"org.apache.velocity.runtime.resource.loader.FileResourceLoader" );
			Velocity.addProperty( "file.resource.loader.path", PTUtility.getFormsDir() );
			Velocity.addProperty( "file.resource.loader.cache", "true" );
			Velocity.addProperty( "file.resource.loader.modificationCheckInterval", "60" );
			Velocity.setProperty( "runtime.log.logsystem.class",
					"org.apache.velocity.runtime.log.Log4JLogChute" );
			Velocity.init();
		}
		catch (Exception e) {
			log.fatal( "Could not init Velocity", e );
			throw new ChangeRuntimeException( e );
		}
	}

	/**
	 * Offline events are ignored; each database that comes online triggers an on-demand update of
	 * periodic thread 0, the same index the post-startup task starts first.
	 */
	private static class UpdatePrivilegeCacheWhenDatabaseOnline implements DatabaseListener {

		@Override
		public void databaseOffline(String databaseName) {
			// noop
		}

		@Override
		public void databaseOnline(String databaseName) {
			PeriodicThread.getInstance().performOnDemandUpdate( 0 );
		}
	}

	/**
	 * Runs the deferred startup steps in order: init script, periodic thread 0, profile cache
	 * thread when not remote, periodic threads 1 and 2, the report cache, the database listener,
	 * the mode-specific services, project security and DRA. Any exception skips the remaining
	 * steps and is only logged, with no retry.
	 */
	private static class PostStarupTasks extends TimerTask {

		@Override
		public void run() {
			try {
				PTUtility.executeSystemInitScript();

				// Start all the maintenance threads now
				PeriodicThread.getInstance().start( 0 );

				ServerTypeService myServerType = ServiceLocator.getServerTypeService();
				if (!myServerType.isRemoteServer()) {
					ProfileCacheThread.startProfileCacheThread();
				}

				PeriodicThread.getInstance().start( 1 );
				PeriodicThread.getInstance().start( 2 );
				PTUtility.getSystemData().startSharedPreferencesReportCache();

				// refresh the privilege cache when a database comes online
				ServiceLocator.sessionPool().addDatabaseListener( new UpdatePrivilegeCacheWhenDatabaseOnline() );

				if (myServerType.isRemoteServer()) { // Remote server

					RemoteServerConfiguration remoteServerConfiguration = RemoteServerConfiguration.getInstance();

					// All central servers are notified first and the dispatchers are added
					// afterwards; since each notification swallows its failures, an unreachable
					// central server does not block the others.
					for (String centralServerUrl : remoteServerConfiguration.getAllCentralServerUrls()) {
						notifyCentralThatRemoteStarted( centralServerUrl );
					}

					// Build and start the legacy event dispatchers.
					for (String centralServerUrl : remoteServerConfiguration.getAllCentralServerUrls()) {
						ServiceLocator.legacyBulletinDispatchers().addIfNeededForCentralUrl( centralServerUrl );
					}
				}
				else if (myServerType.isCentralServer()) { // Central server.

					// Registration here pairs with unregisterSelf in shutdown.
					ServiceLocator.redundantServers().registerSelf();
					ServiceLocator.snapshotPushers().start();
					bulletinPushers.start();
				}

				if (PTUtility.getSystemData().isProjectSecurityEnabled()) {
					// The CR database configuration is initialised before the privilege
					// information is loaded and before the members cache thread starts.
					ProjectsUtils.initCrDatabaseConfig();
					ProjectsUtils.initOrReloadDynamicPrivilegeInfo();
					ServiceLocator.ldapUserGroupCache().startUpdateProjectSecurityMembersCacheThread();
				}

				// The DRA cache is built only when DRA is enabled.
				if (ServiceLocator.getDraService().isDraEnabled()) {
					ServiceLocator.getDraService().initializeCache();
				}

			}
			catch (Exception e) {
				log.error( "Failed to run all post startup tasks.", e );
			}
		}

	}
}
