<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder, org.apache.commons.lang.StringEscapeUtils, com.gartebex.staticcms.control.bean.RequestDocument, com.gartebex.staticcms.xhive.DocumentVersionInfo" %>
<%
	RequestDocument rd = (RequestDocument) request.getAttribute("requestDocument");
	String query = "documentName=" + URLEncoder.encode(rd.getDocumentName(), "UTF-8") + "&amp;documentPath=" + URLEncoder.encode(rd.getDocumentPath(), "UTF-8");
%>
<html>
<head><title>Versions of <%= StringEscapeUtils.escapeHtml(rd.getDocumentName()) %></title></head>
<body>
<h1>Versions of <a href="retrieve.html?<%= query %>"><%= StringEscapeUtils.escapeHtml(rd.getDocumentName()) %></a></h1>
<table>
<tr><th>Version</th><th>Date</th><th>Size</th><th></th></tr>
<% for (DocumentVersionInfo version : rd.getAllVersionInfo()) { String id = URLEncoder.encode(version.getId(), "UTF-8"); %>
<tr><td><a href="previewVersion.html?<%= query %>&amp;documentVersion=<%= id %>">version <%= StringEscapeUtils.escapeHtml(version.getId()) %></a></td>
<td><%= version.getDate() %></td><td><%= version.getSize() %></td>
<td><% if (version.getIsLatestVersion()) { %>latest<% } else { %><a href="revertToVersion.html?<%= query %>&amp;documentVersion=<%= id %>">revert</a><% } %></td></tr>
<% } %>
</table>
</body>
</html>
