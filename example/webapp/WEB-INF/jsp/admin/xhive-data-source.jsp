<%@ page import="java.util.List, java.util.Map, com.gartebex.persistence.xml.xhive.BasicXhiveDataSource" %>
<html>
<head><title>X-Hive data sources</title></head>
<body>
<h1>X-Hive data sources</h1>
<p>${message}</p>
<% if (request.getAttribute("dataSourcesExhausted") != null) { %><p>All data sources have failed.</p><% } %>
<table>
<tr><th>#</th><th>Location</th><th></th></tr>
<%
	List<?> sources = (List<?>) request.getAttribute("dataSourceList");
	int inUse = (Integer) request.getAttribute("dataSourceInUse");
	for (int i = 0; i < sources.size(); i++) {
%>
<tr><td><%= i + 1 %></td><td><%= ((BasicXhiveDataSource) sources.get(i)).getLocation() %></td>
<td><% if (i == inUse) { %>in use<% } else { %><a href="?switchTo=<%= i %>">switch to</a><% } %></td></tr>
<% } %>
</table>
<h2>Statistics</h2>
<%
	Map<?, ?> statistics = (Map<?, ?>) request.getAttribute("xhiveStatistics");
	if (statistics != null) {
		for (Map.Entry<?, ?> figure : statistics.entrySet()) {
%>
<%= figure.getKey() %>: <%= figure.getValue() %><br/>
<% } } %>
<h2>Session pool</h2>
<p>Active: ${xhiveSessionPool.numActive}, idle: ${xhiveSessionPool.numIdle}</p>
</body>
</html>
