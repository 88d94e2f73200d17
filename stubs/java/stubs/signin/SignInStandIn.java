/*
 * Shared part of the loopback stand-ins for the outside sign-in services (stubs.athens.AthensAuthPointStandIn,
 * stubs.openathens.OpenAthensGatewayStandIn, stubs.shibboleth.ShibbolethStandIn): a JDK HTTP server on
 * 127.0.0.1, the users of a data file, request parameters, a login form and the answers. Data file: one
 * user a line, "username password athensUid athensOrgIds resources icsOrganisation" (the ids and the
 * resources comma separated).
 */
package stubs.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public abstract class SignInStandIn implements HttpHandler {

	protected final Logger log = Logger.getLogger(getClass());

	private int port;
	private String dataFile;
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	private HttpServer server;
	private ExecutorService executor;

	public void init() throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				String[] user = line.split("\\s+");
				users.put(user[0], user);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		log.info(getClass().getSimpleName() + " on http://127.0.0.1:" + port + " with " + users.size() + " users");
	}

	public void destroy() {
		server.stop(0);
		executor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && !params.containsKey(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		try {
			answer(exchange, params, "POST".equals(exchange.getRequestMethod()));
		} catch (RuntimeException e) {
			log.error(getClass().getSimpleName() + " failed on " + exchange.getRequestURI(), e);
			respond(exchange, 500, "text/plain", e.toString());
		}
	}

	/** Answers one request; posted is true for a POST (a filled login form). */
	protected abstract void answer(HttpExchange exchange, Map<String, String> params, boolean posted) throws IOException;

	/** The user (the columns of the data file) whose username and password are given, or null. */
	protected String[] user(Map<String, String> params) {
		String[] user = users.get(params.get("username"));
		return user != null && user[1].equals(params.get("password")) ? user : null;
	}

	/** A login form that posts username and password to the URL of the request (query included). */
	protected void form(HttpExchange exchange, int status, String title, String message) throws IOException {
		respond(exchange, status, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + StringEscapeUtils.escapeHtml(message) + "</p><form method=\"post\"><p>Username <input name=\"username\"/>"
				+ " Password <input type=\"password\" name=\"password\"/> <input type=\"submit\" value=\"Log in\"/></p></form></body></html>");
	}

	protected void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		respond(exchange, 302, "text/plain", "Redirect to " + location);
	}

	protected void respond(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setDataFile(String dataFile) {
		this.dataFile = dataFile;
	}
}
