<%-- The server's entry page: the directory configuration when it is missing, else admin log-in. --%>
<jsp:forward page="/connectionCheck.do?method=populateConnectionParameters"/>
