/*
 * Lets action tests drive TDSConnectionCheckAction the way its pages do. readStrutsConfig parses
 * struts-config.xml into the shared ModuleConfig, and mapping() and form() build the
 * /connectionCheck mapping and connectionForm beans from it. Subclasses must call readStrutsConfig
 * in @BeforeClass before using them. The request is a proxy backed by the attributes map, and
 * message() reads the first message the action saved there.
 */
package com.torlavex.cs.actions;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.digester.Digester;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ConfigRuleSet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;

/**
 * The action as its pages reach it: the mapping and form of struts-config.xml and a request that
 * keeps its attributes.
 */
abstract class ActionTestSupport {
	/**
	 * Shared by every test of a class; null until readStrutsConfig runs.
	 */
	static ModuleConfig struts;
	final TDSConnectionCheckAction action = new TDSConnectionCheckAction();
	final Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Only the three attribute methods are backed by the map; every other method returns null,
	 * which throws NullPointerException if the method's return type is primitive.
	 */
	final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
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

	static void readStrutsConfig() throws Exception {
		struts = new ModuleConfigImpl("");
		Digester digester = new Digester();
		// Maps the DTD's public id to the copy inside the Struts jar, so the parser resolves it
		// from the classpath.
		digester.register("-//Apache Software Foundation//DTD Struts Configuration 1.3//EN",
				Digester.class.getResource("/org/apache/struts/resources/struts-config_1_3.dtd").toString());
		// The ConfigRuleSet rules add the parsed action and form configs to the object on top of
		// the stack.
		digester.push(struts);
		digester.addRuleSet(new ConfigRuleSet());
		digester.parse(new File("src/main/webapp/WEB-INF/struts-config.xml"));
	}

	static ActionMapping mapping() {
		return (ActionMapping) struts.findActionConfig("/connectionCheck");
	}

	static DynaActionForm form(String... values) throws Exception {
		DynaActionForm form = (DynaActionForm) struts.findFormBeanConfig("connectionForm").createActionForm((ActionServlet) null);
		// Values come in name/value pairs. Only testConnectionEnabled is turned into a Boolean:
		// form("url","u","testConnectionEnabled","true") sets url to "u" and the flag to
		// Boolean.TRUE. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < values.length; i += 2) {
			form.set(values[i], values[i].equals("testConnectionEnabled") ? (Object) Boolean.valueOf(values[i + 1]) : values[i + 1]);
		}
		return form;
	}

	String message() {
		// Throws NullPointerException if the action saved no messages; only the first message is
		// read.
		Iterator<?> saved = ((ActionMessages) attributes.get(Globals.MESSAGE_KEY)).get();
		return ((ActionMessage) saved.next()).getKey();
	}
}
