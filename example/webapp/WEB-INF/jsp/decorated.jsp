<html>
<head><title>Decorated page</title></head>
<body>
<section>Section text</section>
<wide>Wide text</wide>
<subsection>Subsection text</subsection>
<p>Page body</p>
</body>
</html>
