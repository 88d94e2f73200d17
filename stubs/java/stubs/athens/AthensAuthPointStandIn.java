/*
 * Stands in for the Athens auth point that com.gartebex.athens.AthensService and the Athens client
 * (net.athensams.client.Authenticated) use: the login page, which sends the browser back to
 * "ath_returl" with a token ("ath_ttok") of a user of the data file (see stubs.signin.SignInStandIn)
 * and keeps it in the cookie "athensToken"; "ath_action=expired" (the same login, told the token
 * expired); "ath_action=token" (the token's uid, username, orgIds, resources, expired); "ath_action=log"
 * (POST: records the user's access to "resource", comma separated; GET: the access log); and
 * "ath_action=logout" (ends the token of the cookie, which then looks up as expired).
 */
package stubs.athens;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

import stubs.signin.SignInStandIn;

public class AthensAuthPointStandIn extends SignInStandIn {

	private static final String COOKIE = "athensToken";

	private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
	private final Set<String> ended = Collections.synchronizedSet(new HashSet<String>());
	private final List<String> accessLog = Collections.synchronizedList(new ArrayList<String>());

	@Override
	protected void answer(HttpExchange exchange, Map<String, String> params, boolean posted) throws IOException {
		String action = params.get("ath_action");
		String token = params.get("ath_ttok");
		String[] user = token == null ? null : tokens.get(token);
		if ("token".equals(action) || ("log".equals(action) && posted)) {
			if (user == null) {
				respond(exchange, 404, "text/plain", "Unknown token " + token);
			} else if ("token".equals(action)) {
				respond(exchange, 200, "text/plain", "uid=" + user[2] + "\nusername=" + user[0] + "\norgIds=" + user[3]
						+ "\nresources=" + user[4] + "\nexpired=" + ended.contains(token) + "\n");
			} else {
				for (String resource : StringUtils.split(StringUtils.defaultString(params.get("resource")), ',')) {
					accessLog.add(user[0] + " " + resource);
				}
				respond(exchange, 200, "text/plain", "Logged");
			}
		} else if ("log".equals(action)) {
			String log;
			synchronized (accessLog) {
				log = StringUtils.join(accessLog, "\n");
			}
			respond(exchange, 200, "text/plain", log);
		} else if ("logout".equals(action)) {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			String cookieToken = cookie == null ? null : cookie.replaceAll("(^|.*;\\s*)" + COOKIE + "=([^;]*).*", "$2");
			if (cookieToken != null && tokens.containsKey(cookieToken)) {
				ended.add(cookieToken);
			}
			exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Max-Age=0; Path=/");
			respond(exchange, 200, "text/html", "<html><body><h1>Logged out of Athens</h1><p>" + params.get("ath_dspid") + "</p></body></html>");
		} else {
			user = posted ? user(params) : null;
			String returnUrl = params.get("ath_returl");
			if (user == null) {
				String message = posted ? "Unknown username or password." : "expired".equals(action)
						? "Your Athens session has expired: log in again." : "Log in to return to " + returnUrl;
				form(exchange, posted ? 401 : 200, "Athens login", message);
				return;
			}
			token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, user);
			exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
			redirect(exchange, returnUrl + (returnUrl.contains("?") ? "&" : "?") + "ath_ttok=" + token);
		}
	}
}
