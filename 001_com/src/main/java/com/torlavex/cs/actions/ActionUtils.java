package com.torlavex.cs.actions;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Helpers of the Struts actions.
 */
public class ActionUtils {
	private static final Logger log = Logger.getLogger(ActionUtils.class);

	private ActionUtils() {
	}

	/**
	 * The mapping's forward of that name; null, logged, when the mapping has none.
	 */
	public static ActionForward validateFoward(String name, ActionMapping mapping, HttpServletRequest request) {
		ActionForward forward = mapping.findForward(name);
		if (forward == null) {
			log.error("No forward '" + name + "' for " + request.getRequestURI());
		}
		return forward;
	}
}
