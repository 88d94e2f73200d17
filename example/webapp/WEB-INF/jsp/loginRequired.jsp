<html>
<head><title>Login required</title></head>
<body>
<h1>Login required</h1>
<p>LoginRequiredException: log in to see this page.</p>
<%@ include file="loginForm.jspf" %>
</body>
</html>
