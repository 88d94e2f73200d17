<%@ page contentType="text/html; charset=UTF-8" import="java.util.Arrays,com.gartebex.lib.ErrorMap,com.gartebex.example.tags.EventForm" %>
<%@ taglib prefix="g" uri="http://gartebex.com/tags" %>
<%@ taglib prefix="ex" uri="/WEB-INF/example.tld" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%
	ErrorMap.addErrorMessage(request, "Please check the form.");
	ErrorMap.addErrorMessage(request, "title", "A title is needed.");
	request.setAttribute("pageSizes", Arrays.asList(10, 20, 50));
	EventForm event = new EventForm();
	event.setStartDate(request.getParameter("startDate"));
	event.setEndDate(request.getParameter("endDate"));
	event.setDescription(request.getParameter("description"));
	request.setAttribute("event", event);
%>
<html>
<head><title>Tags</title></head>
<body>
<h1>The library's JSP tags</h1>
<div id="errors"><g:displayErrors styleClass="error"/></div>
<p>Title <input name="title"> <g:displayErrorMessage field="title" styleClass="fieldError"/></p>
<p>Colour <ex:colourSelect name="colour" selected="${param.colour}"/></p>
<g:paginationControl pathInfo="/tags.html" pageNumberParam="page" queryString="size=${param.size}"
	selectedPageNumber="${param.page}" numberOfItems="95" selectedPageSize="${empty param.size ? 10 : param.size}" maxPageLinks="5"/>
<g:paginationSizeControl pathInfo="/tags.html" pageSizeParam="size" selectedPageSize="${param.size}" pageSizes="${pageSizes}"/>
<form:form modelAttribute="event" action="tags.html">
<p>From <g:datePicker path="startDate"/> to <g:datePicker path="endDate"/></p>
<p><g:richTextarea path="description" rows="6" cols="60"/></p>
<p><input type="submit" value="Send"></p>
</form:form>
</body>
</html>
