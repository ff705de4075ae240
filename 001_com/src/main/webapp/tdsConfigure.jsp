<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>RDS configuration</title></head>
<body>
<h1>RDS connection</h1>
<%@ include file="messages.jspf" %>
<form method="post" action="connectionCheck.do">
  <input type="hidden" name="method" value="checkTDSConnection"/>
  <table>
    <tr><td>URL</td><td><input type="text" name="url" size="50" value="<bean:write name="connectionForm" property="url" ignore="true"/>"/></td></tr>
    <tr><td>User</td><td><input type="text" name="user" size="50" value="<bean:write name="connectionForm" property="user" ignore="true"/>"/></td></tr>
    <tr><td>Password</td><td><input type="password" name="password"/></td></tr>
  </table>
  <button type="submit">Connect</button>
</form>
</body>
</html>
