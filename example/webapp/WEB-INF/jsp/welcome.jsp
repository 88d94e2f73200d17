<html>
<head><title>Welcome</title></head>
<body>
<h1>Welcome</h1>
<p>ICS session: ${userSession.icsSession.id.value}</p>
<p>Logged in: ${userSession.loggedIn} ${userSession.name}</p>
<p>Institution: ${userSession.institutionName}</p>
<%@ include file="loginForm.jspf" %>
</body>
</html>
