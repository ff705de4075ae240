/*
 * Serves GET requests by choosing a Wslet from the path info; /update is the only path known. The
 * wslet gets two maps: every request parameter as a local parameter, and, when the token parameter
 * names a live session, the token, role and user as global ones. An unknown path gives 404, a null
 * answer gives 500, and any other answer is sent as UTF-8 plain text.
 */
package com.torlavex.cs.wslet;

import com.torlavex.cs.cmapi.CcmApi;
import com.torlavex.cs.cmapi.CcmApiException;
import com.torlavex.cs.user.UserInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Runs the wslet named by the path (/wslet/update runs WsletUpdate) for a request: the request's
 * parameters are its local parameters, the session of the request's token parameter gives its
 * global ones (token, role, user).
 */
public class WsletServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(WsletServlet.class);

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Wslet wslet = "/update".equals(request.getPathInfo()) ? new WsletUpdate() : null;
		if (wslet == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No wslet " + request.getPathInfo());
			return;
		}
		// This must come before any parameter is read, or it has no effect on how the parameters
		// are decoded.
		request.setCharacterEncoding("UTF-8");
		Map<String, String> local = new HashMap<String, String>();
		for (Enumeration<?> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			// getParameter keeps only the first value of a repeated parameter.
			local.put(name, request.getParameter(name));
		}
		Map<String, String> global = new HashMap<String, String>();
		String token = request.getParameter("token");
		if (token != null) {
			try {
				UserInfo userInfo = new CcmApi().GetActiveUserInfo(token);
				global.put("token", token);
				global.put("role", userInfo.getRole());
				global.put("user", userInfo.getUser());
			} catch (CcmApiException e) {
				log.debug("Wslet request without a session: " + e.getMessage());
			}
		}
		String answer = wslet.run(local, global);
		if (answer == null) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Wslet failure");
			return;
		}
		response.setContentType("text/plain; charset=UTF-8");
		response.getWriter().write(answer);
	}
}
