/*
 * Stands in for Authenticated of the Athens client jar: an Athens user's token as the Athens auth
 * point (stubs.athens.AthensAuthPointStandIn) reports it ("?ath_action=token": the user's uid,
 * username, orgIds and permitted resources, and whether the token has expired), the access check
 * against resources, and the access log kept by the auth point ("?ath_action=log").
 */
package net.athensams.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class Authenticated {

	private final String authPointUrl;
	private final String token;
	private final Properties attributes = new Properties();

	/** Looks the token up at the auth point; an unknown token is refused. */
	public Authenticated(String authPointUrl, String token) throws InvalidTokenException, IOException {
		this.authPointUrl = authPointUrl;
		this.token = token;
		HttpURLConnection connection = open("token", "");
		if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			connection.disconnect();
			throw new InvalidTokenException("Unknown Athens token " + token);
		}
		try (InputStream in = connection.getInputStream()) {
			attributes.load(in);
		}
	}

	/** uid, username, orgIds (comma separated), resources (comma separated) or expired. */
	public String getAttribute(String name) {
		return attributes.getProperty(name);
	}

	/** Refuses an expired token, and a user permitted none of the resources (when any are named). */
	public void checkAccess(String[] resources) throws InvalidTokenException, NoResourceAccessException {
		if (Boolean.parseBoolean(getAttribute("expired"))) {
			throw new InvalidTokenException("Athens token " + token + " has expired");
		}
		List<String> permitted = Arrays.asList(getAttribute("resources").split(","));
		for (String resource : resources == null ? new String[0] : resources) {
			if (permitted.contains(resource)) {
				return;
			}
		}
		if (resources != null && resources.length > 0) {
			throw new NoResourceAccessException(getAttribute("username") + " may use none of " + Arrays.toString(resources));
		}
	}

	/** Records the user's access to the resources with the auth point. */
	public void log(String[] resources) throws IOException {
		String resource = resources == null ? "" : StringUtils.join(resources, ',');
		HttpURLConnection connection = open("log", "&resource=" + URLEncoder.encode(resource, "UTF-8"));
		connection.setRequestMethod("POST");
		int status = connection.getResponseCode();
		connection.disconnect();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("Athens access log answered " + status);
		}
	}

	private HttpURLConnection open(String action, String query) throws IOException {
		return (HttpURLConnection) new URL(authPointUrl + "/?ath_action=" + action + "&ath_ttok="
				+ URLEncoder.encode(token, "UTF-8") + query).openConnection();
	}
}
