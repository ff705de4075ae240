package com.torlavex.cs.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.digester.Digester;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ConfigRuleSet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.torlavex.cs.TestServer;
import com.torlavex.cs.util.PTUtility;

/**
 * J4: configuring the directory (LDAP) connection through the action, as its pages post to it,
 * on a server started without one. The failures run first, while nothing is saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TDSConnectionCheckActionTest {
	static ModuleConfig struts;
	private final TDSConnectionCheckAction action = new TDSConnectionCheckAction();
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "setAttribute":
					return attributes.put((String) args[0], args[1]);
				case "getAttribute":
					return attributes.get(args[0]);
				case "removeAttribute":
					return attributes.remove(args[0]);
				default:
					return null;
				}
			});

	@BeforeClass
	public static void start() throws Exception {
		TestServer.startUnconfigured();
		struts = new ModuleConfigImpl("");
		Digester digester = new Digester();
		digester.register("-//Apache Software Foundation//DTD Struts Configuration 1.3//EN",
				Digester.class.getResource("/org/apache/struts/resources/struts-config_1_3.dtd").toString());
		digester.push(struts);
		digester.addRuleSet(new ConfigRuleSet());
		digester.parse(new File("src/main/webapp/WEB-INF/struts-config.xml"));
	}

	static ActionMapping mapping() {
		return (ActionMapping) struts.findActionConfig("/connectionCheck");
	}

	static DynaActionForm form(String... values) throws Exception {
		DynaActionForm form = (DynaActionForm) struts.findFormBeanConfig("connectionForm").createActionForm((org.apache.struts.action.ActionServlet) null);
		for (int i = 0; i < values.length; i += 2) {
			form.set(values[i], values[i].equals("testConnectionEnabled") ? (Object) Boolean.valueOf(values[i + 1]) : values[i + 1]);
		}
		return form;
	}

	private DynaActionForm ldapForm(String url, String password, String filter, boolean test) throws Exception {
		return form("url", url, "user", "cn=ldapadmin,ou=Services,dc=example,dc=com", "password", password, "loginAttribute", "uid",
				"searchBase", "ou=Users,dc=example,dc=com", "filterCriteria", filter, "testConnectionEnabled", String.valueOf(test));
	}

	private String message() {
		Iterator<?> saved = ((ActionMessages) attributes.get(Globals.MESSAGE_KEY)).get();
		return ((ActionMessage) saved.next()).getKey();
	}

	private String post(DynaActionForm form) {
		attributes.clear();
		ActionForward forward = action.checkLDAPConnection(mapping(), form, request, null);
		return forward.getName();
	}

	@Test
	public void savesATestedConnection() throws Exception {
		File ldapConfig = new File(PTUtility.getWsconfigDir(), "ldap_config.xml");
		assertEquals("ldapConfigure", action.populateConnectionParameters(mapping(), form(), request, null).getName());

		assertEquals("ldapConfigure", post(ldapForm(TestServer.ldapUrl, "admin", "objectClass=person", true)));
		assertEquals("TCSConnection was successful", message());
		assertEquals(TestServer.ldapUrl, attributes.get("url"));
		assertEquals("ldapConfigure", post(ldapForm(TestServer.ldapUrl, "admin", "objectClass=nobody", true)));
		assertTrue(message().startsWith("TCW"));
		assertFalse(ldapConfig.exists());

		assertEquals("adminLogin", post(ldapForm(TestServer.ldapUrl, "admin", "objectClass=person", false)));
		String saved = new String(Files.readAllBytes(ldapConfig.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("<url>" + TestServer.ldapUrl + "</url>") && !saved.contains(">admin<"));
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(ldapConfig.toPath())));
		assertEquals("adminLogin", action.populateConnectionParameters(mapping(), form(), request, null).getName());
	}

	@Test
	public void failuresStayOnThePage() throws Exception {
		assertEquals("ldapConfigure", post(ldapForm("ldap://127.0.0.1:1", "admin", "", true)));
		assertEquals(PTUtility.getSystemData().getResourceString("tdsConnectionCheck"), message());
		assertEquals("ldapConfigure", post(ldapForm(TestServer.ldapUrl, "wrong", "", false)));
		assertEquals("LDAP initialization failed.", message());
		assertEquals("wrong", attributes.get("password"));
	}
}
