<html>
<head><title>Premium article</title></head>
<body>
<h1>Premium article</h1>
<p>Open to Loopback University: ${userSession.institutionName}</p>
</body>
</html>
