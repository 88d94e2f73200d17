<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils,org.springframework.web.context.WebApplicationContext,org.springframework.web.servlet.support.RequestContextUtils,com.gartebex.i18n.*,com.gartebex.internationalisation.*" %>
<%
	WebApplicationContext context = RequestContextUtils.getWebApplicationContext(request);
	InternationalisationHelper i18n = context.getBean(InternationalisationHelper.class);
	LocaleConfiguration locale = context.getBean(LocaleConfigurationManager.class)
			.getConfigurationForUserLocale(RequestContextUtils.getLocale(request));
	// Repairs a parameter the container read in another charset than the browser's _charset_;
	// Jetty reads a request that declares no charset as UTF-8
	String name = new RequestParameterEncodingTranslator(RequestParameterEncodingTranslator.CHARSET_UTF_8, true)
			.getRequestParameter(request, "name");
%>
<html>
<head><title>Locale and charset</title></head>
<body>
<p id="locale"><%= locale.getLocale() %>: <%= StringEscapeUtils.escapeHtml(locale.getDisplayName()) %></p>
<p id="message"><%= StringEscapeUtils.escapeHtml(i18n.getMessage("greeting", name == null ? "" : name)) %></p>
<form method="post" action="locale.html" accept-charset="UTF-8">
<input type="hidden" name="_charset_"> Name <input name="name"> <input type="submit">
</form>
</body>
</html>
