/*
 * Runs three maintenance jobs, chosen by number, on one shared pool of three threads. start
 * schedules a job at its configured interval, performOnDemandUpdate runs it once right away, and
 * shutDown interrupts and stops them all. The config job keeps the last-seen modification time of
 * pt.cfg in configModifiedAt and reloads only when the file's time differs from it.
 */
package com.torlavex.cs.util;

import com.torlavex.cs.dynamicroles.ProjectsUtils;
import com.torlavex.cs.session.NamedThreadFactory;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The server's maintenance threads. Thread 0 refreshes the privilege caches (every
 * UserSecurityDelay seconds), thread 1 ends idle sessions (every SessionManagerTimer seconds)
 * and thread 2 reloads the configuration when pt.cfg changed (every ConfigFilesDelay seconds).
 */
public class PeriodicThread {
	private static final Logger log = Logger.getLogger(PeriodicThread.class);
	private static final PeriodicThread instance = new PeriodicThread();

	private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(3, new NamedThreadFactory("Periodic Thread"));
	private volatile long configModifiedAt = ptCfgModified();

	public static PeriodicThread getInstance() {
		return instance;
	}

	public void start(int thread) {
		long seconds;
		switch (thread) {
		case 0:
			seconds = PTUtility.getSystemData().GetUserSecurityDelay();
			break;
		case 1:
			seconds = PTUtility.getSystemData().GetSessionManagerTimer();
			break;
		// Any number other than 0 or 1 selects the config job.
		default:
			seconds = PTUtility.getSystemData().GetConfigFilesDelay();
		}
		// The period is at least 1 because scheduleWithFixedDelay rejects a delay that is not
		// positive; with a configured 0 the job runs at once and then every second.
		executor.scheduleWithFixedDelay(task(thread), seconds, Math.max(1, seconds), TimeUnit.SECONDS);
		log.info("Periodic thread " + thread + " started (every " + seconds + " s).");
	}

	public void performOnDemandUpdate(int thread) {
		executor.execute(task(thread));
	}

	public void shutDown() {
		executor.shutdownNow();
	}

	private Runnable task(final int thread) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					if (thread == 0) {
						ServiceLocator.privilegeProvider().updateDynamicPrivilegeCache();
					} else if (thread == 1) {
						int ended = PTUtility.getSessionTable().expireIdleSessions();
						if (ended > 0) {
							log.info(ended + " idle sessions ended.");
						}
					} else if (ptCfgModified() != configModifiedAt) {
						configModifiedAt = ptCfgModified();
						PTUtility.getSystemData().loadConfigurationFiles();
						log.info("Configuration reloaded.");
						if (PTUtility.getSystemData().isProjectSecurityEnabled()) {
							ProjectsUtils.initOrReloadDynamicPrivilegeInfo();
						}
					}
				} catch (Exception e) {
					// Catching here keeps the schedule alive, because an exception that escapes a
					// scheduled run cancels all of its later runs.
					log.error("Periodic thread " + thread + " failed: " + e.getMessage(), e);
				}
			}
		};
	}

	private static long ptCfgModified() {
		// lastModified gives 0 when pt.cfg is missing, so a file that was deleted or newly created
		// also counts as a change.
		return new File(PTUtility.getWsconfigDir(), "pt.cfg").lastModified();
	}
}
