<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.hcl.ds.ldap.LdapLoginUtils, org.apache.struts.taglib.TagUtils" %>
<%-- Its own post runs the admin log-in: the error stays on the page, else on to the server properties. --%>
<%
	String error = null;
	if ("POST".equals(request.getMethod()) && request.getAttribute("javax.servlet.forward.request_uri") == null) {
		error = LdapLoginUtils.loginAdmin(request.getParameter("user"), request.getParameter("password"), "Admin", "").getErrorMessage();
		if (error == null) {
			response.sendRedirect("admin/serverProperties.jsp");
			return;
		}
	}
%>
<html>
<head><title>Administrator log-in</title></head>
<body>
<h1>Administrator log-in</h1>
<p>The directory connection is configured.</p>
<% if (error != null) { %>
<p class="error"><%= TagUtils.getInstance().filter(error) %></p>
<% } %>
<form method="post" action="adminLogin.jsp">
  <table>
    <tr><td>User</td><td><input type="text" name="user"/></td></tr>
    <tr><td>Password</td><td><input type="password" name="password"/></td></tr>
  </table>
  <button type="submit">Log in</button>
</form>
</body>
</html>
