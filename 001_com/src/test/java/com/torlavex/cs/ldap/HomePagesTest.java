/*
 * LDAP mode: home pages, browsable queries, their assignments and last viewed lists go through
 * LdapCacheService and land in LdapDataService's store. A user's home pages are their own pages
 * followed by the admin pages assigned to them by name or through a group; users with neither get
 * the {Everyone Else} pages. Last viewed lists are kept per database.
 */
package com.torlavex.cs.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hcl.ds.data.LdapDataService;
import com.torlavex.cm.jrfc.types.CV;
import com.torlavex.cs.TestServer;
import com.torlavex.cs.cmapi.CcmApi;
import com.torlavex.cs.homepage.BrowsableQueryAssignments;
import com.torlavex.cs.homepage.HomePage;
import com.torlavex.cs.homepage.HomePageAssignments;
import com.torlavex.cs.homepage.HomePages;
import com.torlavex.cs.user.UserInfo;
import com.torlavex.cs.util.PTUtility;

/**
 * LDAP mode: home pages, browsable queries, their assignments and last viewed lists
 * through LdapCacheService, kept in the data store.
 */
public class HomePagesTest {
	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Opens a session with the User role and returns its user info; the RDS tests use it too.
	 */
	static UserInfo session(String user, String database) throws Exception {
		return new CcmApi().GetActiveUserInfo(PTUtility.getSessionTable().openSession(user, database, "User"));
	}

	/**
	 * Page names in document order.
	 */
	static List<String> names(HomePages pages) {
		List<String> names = new ArrayList<String>();
		for (HomePage page : pages.getHomePages()) {
			names.add(page.getName());
		}
		return names;
	}

	@Test
	public void homePagesWithTheAdminsAssignedPages() throws Exception {
		UserInfo jdoe = session("jdoe", "/ccmdb/dev");
		UserInfo csmith = session("csmith", "/ccmdb/dev");
		// A page without a database attribute counts for every database.
		assertTrue(LdapCacheService.setHomePages(jdoe, "<homePages><homePage name=\"Mine\">m</homePage>"
				+ "<homePage name=\"Dev\" database=\"/ccmdb/dev\"/><homePage name=\"Test\" database=\"/ccmdb/test\"/></homePages>",
				false, true));
		assertEquals(Arrays.asList("Mine", "Dev", "Test"), names(LdapCacheService.getHomePages(jdoe, false, true)));
		// Only pages with no database or the session's database: Test is for /ccmdb/test and is
		// left out.
		assertEquals(Arrays.asList("Mine", "Dev"), names(LdapCacheService.getDBSpecificHomePages(jdoe, false, false)));
		// The store keeps all three pages, whatever database the session has.
		assertTrue(LdapDataService.getInstance().getExtDataFromStore("jdoe").homePages.contains("<homePage name=\"Test\""));

		// to the user, to a group of the user, to {Everyone Else}: users with neither
		LdapCacheService.setHomePages(jdoe, "<homePages><homePage name=\"A\"/><homePage name=\"B\"/><homePage name=\"C\"/></homePages>",
				true, true);
		// With the third argument true, A, B and C are the pages the assignments below can name.
		LdapCacheService.setHomePageAssignments(new HomePageAssignments("<homePageAssignments><user name=\"jdoe\"><homePage>A</homePage>"
				+ "</user><user name=\"{Everyone Else}\"><homePage>C</homePage></user><group name=\"developers\"><homePage>B</homePage>"
				+ "</group></homePageAssignments>", 1), true);
		HomePages merged = LdapCacheService.getHomePages(jdoe, false, true);
		// jdoe gets A by name and B through developers, after his own pages. C is not added, since
		// {Everyone Else} covers only users with neither kind of assignment.
		assertEquals(Arrays.asList("Mine", "Dev", "Test", "A", "B"), names(merged));
		// Assigned pages are marked as admin pages in the XML.
		assertTrue(merged.toXml(false).contains("<homePage name=\"A\" admin=\"true\">"));
		// csmith has no own pages and no assignment, so only C.
		assertEquals(Arrays.asList("C"), names(LdapCacheService.getHomePages(csmith, false, true)));

		assertFalse(LdapCacheService.isHomePageAdmin(csmith));
		assertTrue(LdapCacheService.isHomePageAdmin(jdoe));
	}

	@Test
	public void browsableQueriesAndAssignments() throws Exception {
		UserInfo bsmith = session("bsmith", "/ccmdb/dev");
		LdapCacheService.setBrowsableQueries(bsmith, "<browsableQueries><query name=\"Mine\">owner='bsmith'</query></browsableQueries>",
				false, true);
		LdapCacheService.setBrowsableQueries(bsmith, "<browsableQueries><query name=\"All\">1</query><query name=\"Open\">status='open'"
				+ "</query></browsableQueries>", true, true);
		String xml = "<browsableQueryAssignments><user name=\"jdoe\"><query>All</query></user><group name=\"developers\">"
				+ "<query>Open</query></group></browsableQueryAssignments>";
		LdapCacheService.setBrowsableQueryAssignments(new BrowsableQueryAssignments(xml, 1), true);
		// Assignments read back as the exact XML saved.
		assertEquals(xml, LdapCacheService.getBrowsableQueryAssignments(true, false).toXml());
		// bsmith gets his own Mine and Open through developers, but not All, which is assigned to
		// jdoe only.
		assertEquals("<browsableQueries><query name=\"Mine\">owner='bsmith'</query><query name=\"Open\">status='open'</query>"
				+ "</browsableQueries>", LdapCacheService.getBrowsableQueries(bsmith, false, true, true).toXml());
		assertTrue(LdapDataService.getInstance().getExtDataFromStore("bsmith").browsableQueries.contains("Mine"));
	}

	@Test
	public void lastViewedListsPerDatabase() throws Exception {
		String token = PTUtility.getSessionTable().openSession("alee", "/ccmdb/test", "User");
		LdapCacheService.addLastViewedCRCvid(token, 12);
		LdapCacheService.addLastViewedCRCvid(token, 13);
		LdapCacheService.addLastViewedCRCvid(token, 12);
		LdapCacheService.addLastViewedTaskCvid(token, 5, "/ccmdb/test");
		LdapCacheService.addLastViewedTaskCvid(token, 6, "/ccmdb/dev");
		// Adding 12, 13, 12 gives [12], [12,13], then 12 moves to the end: [13,12].
		assertArrayEquals(new CV[] { new CV(13), new CV(12) }, LdapCacheService.getLastViewedCrCvidList(token, true));
		// The task list is for the session's database only, so 6, added for dev, is left out.
		assertArrayEquals(new CV[] { new CV(5) }, LdapCacheService.getLastViewedTaskCvidList(token, true));
		// One stored entry per database.
		assertEquals(2, LdapDataService.getInstance().getExtDataFromStore("alee").lastViewedList.size());
	}
}
