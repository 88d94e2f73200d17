<html>
<head><title>Error</title></head>
<body>
<h1>Sorry, something went wrong</h1>
<p>Error reference: ${errorReferenceNo}</p>
</body>
</html>
