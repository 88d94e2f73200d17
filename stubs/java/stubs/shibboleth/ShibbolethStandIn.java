/*
 * Stands in for the Shibboleth service that com.gartebex.auth.web.ShibbolethController sends users
 * to (with icsSessionId, bmjHomePageUrl and bmjCallbackUrl): a login form for the users of the data
 * file (see stubs.signin.SignInStandIn); a user's login attaches the user's institution (column
 * icsOrganisation) to the ICS session on the ICS stand-in (icsUrl, "_action=attachOrganisation"),
 * then sends the browser to bmjCallbackUrl.
 */
package stubs.shibboleth;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import stubs.signin.SignInStandIn;

public class ShibbolethStandIn extends SignInStandIn {

	private String icsUrl;

	@Override
	protected void answer(HttpExchange exchange, Map<String, String> params, boolean posted) throws IOException {
		String[] user = posted ? user(params) : null;
		if (user == null) {
			form(exchange, posted ? 401 : 200, "Shibboleth login",
					posted ? "Unknown username or password." : "Log in with your institution, or go back to " + params.get("bmjHomePageUrl"));
			return;
		}
		HttpURLConnection ics = (HttpURLConnection) new URL(icsUrl).openConnection();
		ics.setDoOutput(true);
		try (OutputStream out = ics.getOutputStream()) {
			out.write(("_action=attachOrganisation&sessionId=" + URLEncoder.encode(params.get("icsSessionId"), "UTF-8")
					+ "&identityId=" + URLEncoder.encode(user[5], "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer;
		try (InputStream in = ics.getInputStream()) {
			answer = new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
		}
		if (!"SUCCESS".equals(answer.optString("code"))) {
			respond(exchange, 502, "text/plain", "ICS refused the institution: " + answer);
			return;
		}
		redirect(exchange, params.get("bmjCallbackUrl"));
	}

	public void setIcsUrl(String icsUrl) {
		this.icsUrl = icsUrl;
	}
}
