<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="org.apache.struts.taglib.TagUtils" %>
<%!
	static String value(javax.servlet.http.HttpServletRequest request, String name) {
		Object value = request.getAttribute(name);
		return value == null ? "" : TagUtils.getInstance().filter(value.toString());
	}
%>
<html>
<head><title>Directory Server configuration</title></head>
<body>
<h1>Directory Server (LDAP) configuration</h1>
<%@ include file="messages.jspf" %>
<form method="post" action="connectionCheck.do">
  <input type="hidden" name="method" value="checkLDAPConnection"/>
  <table>
    <tr><td>URL</td><td><input type="text" name="url" size="50" value="<%= value(request, "url") %>"/></td></tr>
    <tr><td>Admin user DN</td><td><input type="text" name="user" size="50" value="<%= value(request, "adminUser") %>"/></td></tr>
    <tr><td>Password</td><td><input type="password" name="password" value="<%= value(request, "password") %>"/></td></tr>
    <tr><td>Login attribute</td><td><input type="text" name="loginAttribute" value="<%= value(request, "loginAttribute") %>"/></td></tr>
    <tr><td>Search base</td><td><input type="text" name="searchBase" size="50" value="<%= value(request, "searchBase") %>"/></td></tr>
    <tr><td>Filter</td><td><input type="text" name="filterCriteria" size="50" value="<%= value(request, "filterCriteria") %>"/></td></tr>
    <tr><td>Search subtree</td><td><input type="checkbox" name="searchSubTree"/></td></tr>
  </table>
  <button type="submit" name="testConnectionEnabled" value="true">Test</button>
  <button type="submit">Save</button>
</form>
</body>
</html>
