<html>
<head><title>Premium preview</title></head>
<body>
<h1>Premium preview</h1>
<p>Open to everyone: the Bypasser skips the access check.</p>
</body>
</html>
