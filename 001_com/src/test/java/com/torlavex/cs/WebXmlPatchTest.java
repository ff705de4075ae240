/*
 * Checks that Bootstrap.patchWebXml adds the OSLC servlet to a copy of the webapp's web.xml and
 * that removeOslcFromWebXml takes it out again. The presence of the file at
 * PTUtility.getOslcFile() decides which of the two may act. Both methods return true only when
 * they changed the file, so a second call in a row must return false. Each test gets a fresh copy
 * under its own temporary root.
 */
package com.torlavex.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;

import com.torlavex.cs.util.PTUtility;

/**
 * The OSLC servlet patch of web.xml and its removal.
 */
public class WebXmlPatchTest {
	private File webXml;

	@Before
	public void copyWebXml() throws Exception {
		// A new temporary root for each test, so a marker file or patched web.xml left by an
		// earlier test does not carry over.
		File root = Files.createTempDirectory("webxml").toFile();
		PTUtility.setRootDir(root.getPath());
		new File(PTUtility.getSystemDir()).mkdirs();
		webXml = new File(PTUtility.getWebInfDir(), "web.xml");
		// The source path is relative, so the tests must run with the module directory as working
		// directory.
		Files.copy(new File("src/main/webapp/WEB-INF/web.xml").toPath(), webXml.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private String text() throws Exception {
		return new String(Files.readAllBytes(webXml.toPath()), StandardCharsets.UTF_8);
	}

	private static int count(String text, String part) {
		// Pattern.quote makes the part match literally, and the limit -1 keeps trailing empty
		// strings, so a match at the very end still counts: "a<x>b<x>" splits into ["a","b",""],
		// length 3, count 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void patchesOnceAndRemovesTheOslcServlet() throws Exception {
		// No OSLC marker file yet, so there is nothing to patch.
		assertFalse(Bootstrap.patchWebXml(webXml));

		PTUtility.getOslcFile().createNewFile();
		assertTrue(Bootstrap.patchWebXml(webXml));
		// Already patched, so the file is left unchanged.
		assertFalse(Bootstrap.patchWebXml(webXml));
		String patched = text();
		// One occurrence in the servlet declaration and one in its mapping.
		assertEquals(2, count(patched, "<servlet-name>oslc</servlet-name>"));
		assertTrue(patched.contains("<url-pattern>/oslc/*</url-pattern>"));
		assertTrue(patched.contains("<url-pattern>/rootservices</url-pattern>"));
		// The mappings must land before the welcome file list.
		assertTrue(patched.indexOf("/oslc/*") < patched.indexOf("<welcome-file-list>"));
		// not removed while OSLC is on
		assertFalse(Bootstrap.removeOslcFromWebXml());

		PTUtility.getOslcFile().delete();
		assertTrue(Bootstrap.removeOslcFromWebXml());
		String removed = text();
		// Nothing mentioning oslc may remain, not even a partial element.
		assertFalse(removed.contains("oslc"));
		assertFalse(removed.contains("<url-pattern>/rootservices</url-pattern>"));
		assertFalse(Bootstrap.removeOslcFromWebXml());

		// a web.xml without an XML declaration
		Files.write(webXml.toPath(), removed.substring(removed.indexOf("<web-app")).getBytes(StandardCharsets.UTF_8));
		PTUtility.getOslcFile().createNewFile();
		// Patching must also find its place when the file starts directly at the root element.
		assertTrue(Bootstrap.patchWebXml(webXml));
		assertTrue(text().contains("<url-pattern>/oslc/*</url-pattern>"));
	}

	@Test
	public void refusesAWebXmlItCannotPatch() throws Exception {
		PTUtility.getOslcFile().createNewFile();
		// Well-formed, but it gives the patch no place to insert the servlet.
		Files.write(webXml.toPath(), "<web-app><listener/></web-app>".getBytes(StandardCharsets.UTF_8));
		try {
			Bootstrap.patchWebXml(webXml);
			fail();
		} catch (ChangeException e) {
			assertTrue(e.getMessage().startsWith("web.xml could not be patched."));
		}

		// An unclosed root element is not well-formed XML, so loading fails before any patching.
		Files.write(webXml.toPath(), "<web-app>".getBytes(StandardCharsets.UTF_8));
		try {
			Bootstrap.patchWebXml(webXml);
			fail();
		} catch (ChangeException e) {
			assertTrue(e.getMessage().startsWith("Failed to load "));
		}
	}
}
