/*
 * Stand-in for the OSLC REST servlet of the larger server, which this code only names in web.xml.
 */
package com.torlavex.cs.rest.controller;

import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangeRestServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * This server has no OSLC API behind the servlet.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}
}
