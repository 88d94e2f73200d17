<%@ taglib uri="http://www.opensymphony.com/sitemesh/decorator" prefix="decorator" %>
<html>
<head><title><decorator:title default="gartebex example"/></title><decorator:head/></head>
<body>
<div id="section"><decorator:getProperty property="section"/></div>
<div id="wide"><decorator:getProperty property="wide"/></div>
<div id="subsection"><decorator:getProperty property="subsection"/></div>
<div id="body"><decorator:body/></div>
</body>
</html>
