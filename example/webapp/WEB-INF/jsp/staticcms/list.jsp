<%@ page contentType="text/html; charset=UTF-8" import="java.util.List, java.net.URLEncoder, org.apache.commons.lang.StringEscapeUtils" %>
<%
	String path = (String) request.getAttribute("path");
	List<?> libraries = (List<?>) request.getAttribute("cmsLibraries");
	List<?> documents = (List<?>) request.getAttribute("cmsDocuments");
%>
<html>
<head><title>Pages in <%= StringEscapeUtils.escapeHtml(path) %>/</title></head>
<body>
<h1>Pages in <%= StringEscapeUtils.escapeHtml(path) %>/</h1>
<ul>
<% for (Object library : libraries) { %>
<li><a href="list.html?documentPath=<%= URLEncoder.encode(path + "/" + library, "UTF-8") %>"><%= StringEscapeUtils.escapeHtml((String) library) %>/</a></li>
<% } for (Object document : documents) { %>
<li><a href="retrieve.html?documentPath=<%= URLEncoder.encode(path, "UTF-8") %>&amp;documentName=<%= URLEncoder.encode((String) document, "UTF-8") %>"><%= StringEscapeUtils.escapeHtml((String) document) %></a></li>
<% } %>
</ul>
<form action="retrieveOrCreate.html">
<input type="hidden" name="documentPath" value="<%= StringEscapeUtils.escapeHtml(path) %>">
<p>New page <input name="documentName"> title <input name="documentTitle"> <input type="submit" value="Open"></p>
</form>
</body>
</html>
