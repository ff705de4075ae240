<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Administrator log-in</title></head>
<body>
<h1>Administrator log-in</h1>
<p>The directory connection is configured.</p>
<form method="post">
  <table>
    <tr><td>User</td><td><input type="text" name="user"/></td></tr>
    <tr><td>Password</td><td><input type="password" name="password"/></td></tr>
  </table>
  <button type="submit">Log in</button>
</form>
</body>
</html>
