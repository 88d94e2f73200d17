<html>
<head><title>OpenAthens login failed</title></head>
<body>
<h1>OpenAthens login failed</h1>
<p>${exception['class'].simpleName}: ${exception.message}</p>
</body>
</html>
