<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="/WEB-INF/cs.tld" prefix="cs" %>
<%-- Every server property, or only the one named by the request parameter "property". --%>
<%
	String asked = request.getParameter("property");
	String[] names = asked != null ? new String[] { asked } : new String[] { "change_home", "synergy_home",
			"tds_url", "help_server_url", "system_locale", "time_zone", "installed_process", "process_package",
			"memory_usage", "thread_count", "disabled_hosts", "database_count", "server_info" };
%>
<html>
<head><title>Server properties</title></head>
<body>
<h1>Server properties</h1>
<table border="1">
<% for (String name : names) { %>
<tr><th align="left"><%= name %></th><td><cs:serverProperty property="<%= name %>"/></td></tr>
<% } %>
</table>
</body>
</html>
