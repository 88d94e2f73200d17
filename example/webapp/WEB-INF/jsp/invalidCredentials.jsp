<html>
<head><title>Invalid credentials</title></head>
<body>
<h1>Invalid credentials</h1>
<p>InvalidCredentialsException: the username or password is wrong or empty.</p>
<%@ include file="loginForm.jspf" %>
</body>
</html>
