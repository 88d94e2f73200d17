<html>
<head><title>gartebex example</title></head>
<body>
<h1>gartebex example web app</h1>
<ul>
<li><a href="decorated.html">SiteMesh page with section, wide and subsection</a></li>
<li><a href="index.html?audituser=demo">This page, audited (see target/audit.log)</a></li>
<li><a href="admin/ConfigurationServlet">Configuration</a></li>
<li><a href="throwException.html">Error page</a></li>
<li><a href="admin/xhive-data-source.html">X-Hive data sources</a></li>
<li><a href="staticcms/list.html?documentPath=">Static CMS pages</a></li>
<li><a href="tags.html">JSP tags</a></li>
<li><a href="locale.html">Locale, messages and charset repair</a></li>
<li><a href="welcome.html">Welcome: your ICS session, login form</a></li>
<li><a href="premium/article.html">Premium article (Loopback University only)</a></li>
<li><a href="premium/preview.html">Premium preview (bypassed)</a></li>
<li><a href="personal/notes.html">Personal notes (Jane Smith)</a></li>
<li><a href="personal/feed.html">Personal feed (Jane Smith, HTTP Basic)</a></li>
<li><a href="athens.html">Athens login</a>, <a href="openathens.html">OpenAthens login</a>, <a href="shibboleth.html">Shibboleth login</a></li>
<li><a href="myaccount.html">My account</a>, <a href="register.html?regService=learning">register</a></li>
<li><a href="logout.html">Log out</a></li>
</ul>
</body>
</html>
