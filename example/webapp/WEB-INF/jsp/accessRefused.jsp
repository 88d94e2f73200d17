<html>
<head><title>Access refused</title></head>
<body>
<h1>Access refused</h1>
<p>${exception['class'].simpleName}: your subscription does not include this page.</p>
</body>
</html>
