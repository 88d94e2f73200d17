<html>
<head><title>Personal notes</title></head>
<body>
<h1>Personal notes</h1>
<p>Jane Smith's notes: ${userSession.name}</p>
</body>
</html>
