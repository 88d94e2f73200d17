<html>
<head><title>Personal feed</title></head>
<body>
<h1>Personal feed</h1>
<p>Jane Smith's feed, over HTTP Basic: ${userSession.name}</p>
</body>
</html>
