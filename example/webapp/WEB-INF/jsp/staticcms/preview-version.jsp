<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder, org.apache.commons.lang.StringEscapeUtils, com.gartebex.staticcms.control.bean.RequestDocument" %>
<%
	RequestDocument rd = (RequestDocument) request.getAttribute("requestDocument");
	String query = "documentName=" + URLEncoder.encode(rd.getDocumentName(), "UTF-8") + "&amp;documentPath=" + URLEncoder.encode(rd.getDocumentPath(), "UTF-8");
%>
<html>
<head><title>Version <%= StringEscapeUtils.escapeHtml(rd.getDocumentVersion()) %> of <%= StringEscapeUtils.escapeHtml(rd.getDocumentName()) %></title></head>
<body>
<h1>Version <%= StringEscapeUtils.escapeHtml(rd.getDocumentVersion()) %> of <%= StringEscapeUtils.escapeHtml(rd.getDocumentName()) %></h1>
<div id="content"><%= rd.getContentXml() %></div>
<p><a href="revertToVersion.html?<%= query %>&amp;documentVersion=<%= URLEncoder.encode(rd.getDocumentVersion(), "UTF-8") %>">Revert to this version</a>
| <a href="listVersions.html?<%= query %>">Versions</a></p>
</body>
</html>
