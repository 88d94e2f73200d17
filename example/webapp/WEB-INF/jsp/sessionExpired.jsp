<html>
<head><title>Session expired</title></head>
<body>
<h1>Session expired</h1>
<p>SessionExpiredException: your session has ended; <a href="${pageContext.request.contextPath}/welcome.html">start again</a>.</p>
</body>
</html>
