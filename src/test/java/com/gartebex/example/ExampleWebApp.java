package com.gartebex.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.FrameworkServlet;

/**
 * Starts the example web app (a copy of example/webapp under target/) once per JVM in embedded Jetty
 * on 127.0.0.1 and a free port, after giving every "*.port" key of example.properties a free port as
 * a system property; makes HTTP requests to it that do not follow redirects.
 */
public final class ExampleWebApp {

	private static WebAppContext context;
	private static int port;

	private ExampleWebApp() {
	}

	/**
	 * Synchronized so that tests running at once start only one server. A failed start leaves
	 * context null, so the next call tries again.
	 */
	private static synchronized WebAppContext context() {
		if (context == null) {
			try {
				start();
			} catch (Exception e) {
				throw new IllegalStateException("The example web app did not start", e);
			}
		}
		return context;
	}

	private static void start() throws Exception {
		File webapp = new File("target/example-webapp");
		// Deleted first so that files changed by an earlier run (the properties file, the data
		// store) do not carry over.
		FileUtils.deleteDirectory(webapp);
		FileUtils.copyDirectory(new File("example/webapp"), webapp);
		// the X-Hive store (static CMS pages) the web app writes is a copy of example/data too
		File data = new File("target/example-data");
		FileUtils.deleteDirectory(data);
		FileUtils.copyDirectory(new File("example/data"), data);
		System.setProperty("example.data", data.getPath());
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(webapp, "WEB-INF/example.properties"))) {
			settings.load(in);
		}
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		List<ServerSocket> sockets = new ArrayList<ServerSocket>();
		try {
			for (String key : settings.stringPropertyNames()) {
				if (key.endsWith(".port")) {
					// Port 0 lets the system pick a free port on the loopback address.
					ServerSocket socket = new ServerSocket(0, 1, loopback);
					sockets.add(socket);
					System.setProperty(key, String.valueOf(socket.getLocalPort()));
				}
			}
		} finally {
			// Every socket stays open until all keys have a port, so no two keys get the same one.
			// They are closed before Jetty starts so the web app can bind them.
			for (ServerSocket socket : sockets) {
				socket.close();
			}
		}
		// the web app's own port is one of them (jetty.http.port), so its settings can name it
		final Server server = new Server(new InetSocketAddress(loopback, Integer.getInteger("jetty.http.port", 0)));
		WebAppContext webAppContext = new WebAppContext(webapp.getPath(), "/");
		// A web app that fails to deploy makes server.start() throw, instead of leaving a server
		// that answers with errors.
		webAppContext.setThrowUnavailableOnStartupException(true);
		// jars of the test class path scanned for TLDs, as the pom's jetty:run does (there is no WEB-INF/lib),
		// and the library's classes folder (its META-INF/gartebex.tld)
		webAppContext.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/((sitemesh|spring-webmvc)-[^/]*\\.jar|classes/?)$");
		// The Jasper initializer lets the embedded Jetty compile the web app's JSPs.
		webAppContext.addBean(new ServletContextHandler.Initializer(webAppContext, new JettyJasperInitializer()), true);
		server.setHandler(webAppContext);
		server.start();
		// The server is started once and never stopped by the tests, so it is stopped when the JVM
		// ends.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					server.stop();
				} catch (Exception e) {
					// the JVM is ending anyway
				}
			}
		});
		// Taken from the connector, so it is right even when port 0 was asked for.
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// Set last, so that context() returns a context only after a complete start.
		context = webAppContext;
	}

	/** The absolute URL of a path of the web app, e.g. url("/index.html"). */
	public static String url(String path) {
		context();
		return "http://127.0.0.1:" + port + path;
	}

	/** The file behind a path of the running web app (its copy under target/). */
	public static File file(String path) {
		// The real path lies in the copy under target/, so writing to it changes the files of the
		// running web app.
		return new File(context().getServletContext().getRealPath(path));
	}

	public static <T> T bean(Class<T> type) {
		return springContext().getBean(type);
	}

	public static Object bean(String name) {
		return springContext().getBean(name);
	}

	private static WebApplicationContext springContext() {
		// This is the context of the Spring servlet named example, published under the prefix plus
		// its name.
		return (WebApplicationContext) context().getServletContext().getAttribute(
				FrameworkServlet.SERVLET_CONTEXT_PREFIX + "example");
	}

	/** GET with name, value pairs as query parameters (the path may be an absolute URL, e.g. of a stand-in). */
	public static Response get(String path, String... params) throws Exception {
		return request("GET", path).params(params).send();
	}

	/** POST with name, value pairs as a form. */
	public static Response post(String path, String... params) throws Exception {
		return request("POST", path).params(params).send();
	}

	public static Request request(String method, String path) {
		return new Request(method, path);
	}

	public static final class Request {
		private final String method;
		private final String path;
		private final StringBuilder params = new StringBuilder();
		private final StringBuilder cookies = new StringBuilder();
		private final List<String[]> headers = new ArrayList<String[]>();

		private Request(String method, String path) {
			this.method = method;
			this.path = path;
		}

		public Request params(String... nameValuePairs) throws Exception {
			// Arguments come as name, value pairs; an odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < nameValuePairs.length; i += 2) {
				params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(nameValuePairs[i], "UTF-8"))
						.append('=').append(URLEncoder.encode(nameValuePairs[i + 1], "UTF-8"));
			}
			return this;
		}

		public Request header(String name, String value) {
			headers.add(new String[] { name, value });
			return this;
		}

		public Request cookie(String name, String value) {
			// Names and values are sent as given, without encoding, e.g. "a=1; b=2".
			cookies.append(cookies.length() == 0 ? "" : "; ").append(name).append('=').append(value);
			return this;
		}

		public Response send() throws Exception {
			// Only a POST with parameters has a body; any other request, and an empty POST,
			// carries its parameters in the query string.
			boolean form = method.equals("POST") && params.length() > 0;
			// An absolute URL is used as given and does not start the web app.
			String target = path.startsWith("http") ? path : url(path);
			if (!form && params.length() > 0) {
				// Joined with & when the path already holds a query, e.g. "/x?a=1" plus "b=2"
				// gives "/x?a=1&b=2".
				target += (target.contains("?") ? "&" : "?") + params;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
			// Redirects are not followed, so tests see the 3xx status and its Location header.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod(method);
			for (String[] header : headers) {
				// addRequestProperty keeps repeated headers rather than replacing them.
				connection.addRequestProperty(header[0], header[1]);
			}
			if (cookies.length() > 0) {
				connection.setRequestProperty("Cookie", cookies.toString());
			}
			if (form) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(params.toString().getBytes("UTF-8"));
				}
			}
			return new Response(connection);
		}
	}

	public static final class Response {
		public final int status;
		public final String body;
		/**
		 * Header names are case-insensitive, so header("set-cookie") finds Set-Cookie.
		 */
		private final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

		private Response(HttpURLConnection connection) throws Exception {
			status = connection.getResponseCode();
			// Index 0 is the status line, whose key is null; the loop ends when getHeaderField
			// returns null.
			for (int i = 0; connection.getHeaderField(i) != null; i++) {
				String name = connection.getHeaderFieldKey(i);
				if (name != null) {
					if (!headers.containsKey(name)) {
						headers.put(name, new ArrayList<String>());
					}
					headers.get(name).add(connection.getHeaderField(i));
				}
			}
			// For a status of 400 or above, getInputStream throws, so the error stream is read; it
			// may be null, which gives an empty body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String type = connection.getContentType();
			// For example, "text/html; charset=ISO-8859-1" gives ISO-8859-1; with no charset,
			// UTF-8 is used.
			String charset = type != null && type.contains("charset=") ? type.replaceAll(".*charset=([^;]+).*", "$1") : "UTF-8";
			body = in == null ? "" : IOUtils.toString(in, charset);
		}

		/** The first value of a response header, or null. */
		public String header(String name) {
			List<String> values = headers(name);
			return values.isEmpty() ? null : values.get(0);
		}

		public List<String> headers(String name) {
			List<String> values = headers.get(name);
			return values == null ? Collections.<String>emptyList() : values;
		}

		/** The value the last Set-Cookie header for the cookie gives it, or null. */
		public String cookie(String name) {
			String value = null;
			for (String setCookie : headers("Set-Cookie")) {
				if (setCookie.startsWith(name + "=")) {
					// For example, "JSESSIONID=abc; Path=/" gives "abc"; a later header for the
					// same name overrides an earlier one.
					value = setCookie.substring(name.length() + 1).replaceAll(";.*", "");
				}
			}
			return value;
		}
	}
}
