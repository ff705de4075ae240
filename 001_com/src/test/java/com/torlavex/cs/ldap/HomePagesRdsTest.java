/*
 * RDS mode: LdapCacheService in front of the directory managers. A false last flag on the setters
 * only changes the cache, and true writes through to the directory. After its cache duration an
 * entry is compared against the directory's stamp and reloaded only on a newer one. Assignment
 * saves drop users the directory lacks. Last viewed lists stay in the cache until
 * flushCachedDataToLdapServer.
 */
package com.torlavex.cs.ldap;

import static com.torlavex.cs.ldap.HomePagesTest.names;
import static com.torlavex.cs.ldap.HomePagesTest.session;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torlavex.cm.jrfc.types.CV;
import com.torlavex.cs.TestServer;
import com.torlavex.cs.homepage.BrowsableQueryAssignments;
import com.torlavex.cs.homepage.HomePageAssignment;
import com.torlavex.cs.homepage.HomePageAssignments;
import com.torlavex.cs.report.LastViewed;
import com.torlavex.cs.user.UserInfo;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

/**
 * Home pages in RDS mode: the directory behind the cache.
 */
public class HomePagesRdsTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.startInRdsMode();
	}

	/**
	 * Minimal home pages document with one page of the given name.
	 */
	static String pages(String name) {
		return "<homePages><homePage name=\"" + name + "\"/></homePages>";
	}

	/** Sets how long the cache keeps its entries. */
	static void cacheDuration(long millis) throws Exception {
		// Append mode adds one line and keeps the rest of app.properties; reload makes it take
		// effect.
		try (Writer w = new FileWriter(new File(PTUtility.getSystemDir(), "app.properties"), true)) {
			w.write("\nldap.tds.user_ext_attributes_cache_duration=" + millis + "\n");
		}
		ServiceLocator.appSettings().reload();
	}

	@Test
	public void writeThroughAndStaleCache() throws Exception {
		UserInfo jdoe = session("jdoe", "/ccmdb/dev");
		LdapCacheService.setHomePages(jdoe, pages("Cached"), false, false);
		// The cache-only save left the directory without home pages.
		assertNull(LdapHomePageMgr.getLdapHomePages("jdoe"));
		assertEquals(Arrays.asList("Cached"), names(LdapCacheService.getHomePages(jdoe, false, true)));
		// Written through to the directory this time.
		assertTrue(LdapCacheService.setHomePages(jdoe, pages("Written"), false, true));
		assertEquals(Arrays.asList("Written"), names(LdapHomePageMgr.getLdapHomePages("jdoe")));

		// a stale entry is kept while the directory's stamp equals its own, and reloaded on a newer one
		cacheDuration(0);
		LdapCacheService.getHomePages(jdoe, false, false);
		// The test expects this write to leave the stamp unchanged, so the cache keeps Written.
		TDSService.setChangeDataAttributes("jdoe", Collections.singletonMap(UserExtAttributesCache.SC_HOMEPAGE, pages("Other")));
		// The sleep lets the 0 ms duration pass before the read.
		Thread.sleep(5);
		assertEquals(Arrays.asList("Written"), names(LdapCacheService.getHomePages(jdoe, false, true)));
		// Written through the manager, so the stamp is newer and the next read loads Newer.
		LdapHomePageMgr.setLdapHomePages("jdoe", pages("Newer"));
		Thread.sleep(5);
		assertEquals(Arrays.asList("Newer"), names(LdapCacheService.getHomePages(jdoe, false, true)));
	}

	@Test
	public void cleaningDropsUsersTheDirectoryLacks() throws Exception {
		// One template for both documents: X becomes homePage or query. nobody is not in the
		// directory, {Everyone Else} is a fixed name and developers a group.
		String users = "<user name=\"jdoe\"><X>a</X></user><user name=\"nobody\"><X>a</X></user><user name=\"{Everyone Else}\"><X>a</X>"
				+ "</user><group name=\"developers\"><X>a</X></group>";
		LdapCacheService.setHomePageAssignments(new HomePageAssignments("<a>" + users.replace("X", "homePage") + "</a>", 1), true);
		LdapCacheService.setBrowsableQueryAssignments(new BrowsableQueryAssignments("<a>" + users.replace("X", "query") + "</a>", 1), true);

		List<HomePageAssignment> kept = LdapCacheService.getHomePageAssignments(true, true).getUserAssignments();
		// nobody is dropped and the order of the rest is kept.
		assertEquals(Arrays.asList("jdoe", "{Everyone Else}"), Arrays.asList(kept.get(0).getName(), kept.get(1).getName()));
		// The directory's copy is cleaned as well.
		assertFalse(LdapHomePageAssignmentMgr.getLdapHomePageAssignments().toXml().contains("nobody"));
		String queries = LdapCacheService.getBrowsableQueryAssignments(true, true).toXml();
		assertTrue(queries.contains("jdoe") && queries.contains("developers") && !queries.contains("nobody"));
		assertFalse(LdapBrowsableQueryAssignmentMgr.getLdapBrowsableQueryAssignments().toXml().contains("nobody"));
	}

	@Test
	public void lastViewedListsAreFlushedToTheDirectory() throws Exception {
		UserInfo bsmith = session("bsmith", "/ccmdb/dev");
		// Both ids go to the cache only.
		LdapCacheService.addLastViewedCRCvid(bsmith.getToken(), 7);
		LdapCacheService.addLastViewedTaskCvid(bsmith.getToken(), 8, "/ccmdb/dev");
		assertNull(LdapLastViewedMgr.getLdapLastViewed("bsmith"));

		LdapCacheService.flushCachedDataToLdapServer(bsmith);
		LastViewed stored = LdapLastViewedMgr.getLdapLastViewed("bsmith").get(0);
		// After the flush each list holds exactly the one id added.
		assertArrayEquals(new CV[] { new CV(7) }, stored.getCrCvids());
		assertArrayEquals(new CV[] { new CV(8) }, stored.getTaskCvids());
	}
}
