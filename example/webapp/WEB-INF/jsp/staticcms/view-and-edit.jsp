<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder, org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils, com.gartebex.staticcms.control.bean.RequestDocument" %>
<%@ taglib prefix="g" uri="http://gartebex.com/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%
	RequestDocument rd = (RequestDocument) request.getAttribute("requestDocument");
	String title = StringEscapeUtils.escapeHtml(StringUtils.defaultString(rd.getDocumentTitle()));
	String query = "documentName=" + URLEncoder.encode(rd.getDocumentName(), "UTF-8") + "&amp;documentPath=" + URLEncoder.encode(rd.getDocumentPath(), "UTF-8");
%>
<html>
<head><title><%= title %></title></head>
<body>
<h1><%= title %></h1>
<div id="content"><%= rd.getContentXml() %></div>
<form:form modelAttribute="requestDocument" action="save.html">
<form:hidden path="documentName"/>
<form:hidden path="documentPath"/>
<p>Title <form:input path="documentTitle"/></p>
<p><g:richTextarea path="contentXml" rows="15" cols="80"/></p>
<p><input type="submit" value="Save"> <input type="submit" value="Preview" formaction="preview.html" formtarget="preview"></p>
</form:form>
<p><a href="listVersions.html?<%= query %>">Versions</a> | <a href="delete.html?<%= query %>">Delete</a>
| <a href="list.html?documentPath=<%= URLEncoder.encode(rd.getDocumentPath(), "UTF-8") %>">Library</a></p>
</body>
</html>
