<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils, com.gartebex.staticcms.control.bean.RequestDocument" %>
<%
	RequestDocument rd = (RequestDocument) request.getAttribute("requestDocument");
	String title = StringEscapeUtils.escapeHtml(StringUtils.defaultString(rd.getDocumentTitle()));
%>
<html>
<head><title>Preview: <%= title %></title></head>
<body>
<h1><%= title %></h1>
<div id="content"><%= rd.getContentXml() %></div>
</body>
</html>
