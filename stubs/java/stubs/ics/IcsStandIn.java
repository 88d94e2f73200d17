/*
 * Stands in for the ICS identity server that com.gartebex.ics.net.IcsApi calls: a loopback HTTP
 * server answering IcsApi's POSTs (at /ics) from the identities of a data file, with its sessions
 * in memory. Data file: blocks "[identity id]" of "key = value" lines (a key may repeat). Keys it
 * acts on: type (individual, organisation), username, password, athensUid, ipRange (a.b.c.d or
 * a.b.c.d-e.f.g.h), referer (address prefix), athensOrgId, logo, openUrlPrefix, openUrlLabelText,
 * openUrlLabelImage, openUrlVersion, administrator (an individual's id), url (a regular expression:
 * URLs it finds are open only to sessions holding an identity with such a rule). Every key but
 * password is also an identity property. The block [guest] is the guest identity of every session.
 * It also serves the my-account application's remote registration (/myaccount/remote-registration.html,
 * answering true or false): an individual's registrations are its registeredService values, and a
 * block [service:NAME] lists as requiredField the properties an individual needs for service NAME.
 */
package stubs.ics;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class IcsStandIn implements HttpHandler {

	private static final Logger LOG = Logger.getLogger(IcsStandIn.class);

	private int port;
	private String dataFile;
	private long sessionTimeoutMillis = 30 * 60 * 1000L;

	private final Map<String, Map<String, List<String>>> identities = new LinkedHashMap<String, Map<String, List<String>>>();
	private final Map<String, IcsSession> sessions = new LinkedHashMap<String, IcsSession>();
	private HttpServer server;
	private ExecutorService executor;

	/** Identities authenticated in a session, in the order they came in. */
	private static class IcsSession {
		final Set<String> identityIds = new LinkedHashSet<String>();
		long lastAccess = System.currentTimeMillis();
	}

	public void init() throws IOException {
		String id = null;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				id = line.substring(1, line.length() - 1).trim();
				identities.put(id, new LinkedHashMap<String, List<String>>());
			} else {
				int eq = line.indexOf('=');
				String key = line.substring(0, eq).trim();
				if (!identities.get(id).containsKey(key)) {
					identities.get(id).put(key, new ArrayList<String>());
				}
				identities.get(id).get(key).add(line.substring(eq + 1).trim());
			}
		}
		// answers go out as two writes (headers, body): without TCP_NODELAY each call waits ~40 ms
		// for a delayed ACK. Read once per JVM, when its first HttpServer starts.
		if (System.getProperty("sun.net.httpserver.nodelay") == null) {
			System.setProperty("sun.net.httpserver.nodelay", "true");
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ics", this);
		server.createContext("/myaccount/remote-registration.html", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		LOG.info("ICS stand-in on http://127.0.0.1:" + port + "/ics with " + identities.size() + " identities");
	}

	public void destroy() {
		server.stop(0);
		executor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		for (String pair : IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
				if (!params.containsKey(key)) {
					params.put(key, new ArrayList<String>());
				}
				params.get(key).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		boolean myAccount = exchange.getHttpContext().getPath().startsWith("/myaccount");
		if (myAccount) {
			params.put("sessionId", params.get("icsSessionId"));
		}
		JSONObject answer;
		try {
			answer = answer(params);
		} catch (RuntimeException e) {
			LOG.error("ICS stand-in failed on " + params, e);
			answer = code("ERROR").put("message", e.toString());
		}
		byte[] body = (myAccount ? String.valueOf(answer.optBoolean("result")) : answer.toString()).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (myAccount ? "text/plain" : "application/json") + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject answer(Map<String, List<String>> params) {
		String action = first(params, "_action");
		if ("createSession".equals(action)) {
			String sessionId = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sessionId, new IcsSession());
			JSONObject answer = authenticate(sessions.get(sessionId), params);
			return answer.put("sessionId", sessionId);
		}
		IcsSession session = session(first(params, "sessionId"));
		if ("isSessionValid".equals(action)) {
			return code("SUCCESS").put("result", session != null);
		}
		if (session == null) {
			return code("INVALID_SESSION").put("message", "No valid session " + first(params, "sessionId"));
		}
		List<String> individuals = ofType(session.identityIds, "individual");
		List<String> organisations = ofType(session.identityIds, "organisation");
		String primary = organisations.isEmpty() ? null : organisations.get(0);
		if ("bindSession".equals(action)) {
			return code("SUCCESS");
		} else if ("authenticate".equals(action)) {
			return authenticate(session, params);
		} else if ("authenticateAthens".equals(action)) {
			List<String> athensOrganisations = new ArrayList<String>();
			for (String orgId : values(params, "athensOrgId")) {
				athensOrganisations.addAll(find("athensOrgId", orgId));
			}
			if (athensOrganisations.isEmpty()) {
				return code("ERROR").put("message", "No organisation for Athens org ids " + values(params, "athensOrgId"));
			}
			List<String> athensIndividuals = find("athensUid", first(params, "athensUid"));
			if (!athensIndividuals.isEmpty()) {
				JSONObject refused = addIndividual(session, individuals, athensIndividuals);
				if (refused != null) {
					return refused;
				}
			}
			session.identityIds.addAll(athensOrganisations);
			return code("SUCCESS");
		} else if ("getIndividual".equals(action)) {
			if (individuals.size() > 1) {
				return code("MULTIPLE_IDENTITY").put("message", "Individuals " + individuals);
			}
			return code("SUCCESS").put("identity", identity(individuals.isEmpty() ? null : individuals.get(0)));
		} else if ("getPrimaryOrganisation".equals(action)) {
			return code("SUCCESS").put("identity", identity(primary));
		} else if ("getIdentities".equals(action)) {
			List<String> ids = new ArrayList<String>(session.identityIds);
			if (first(params, "type") != null) {
				ids = ofType(ids, first(params, "type"));
			} else if (Boolean.parseBoolean(first(params, "includeGuest")) && identities.containsKey("guest")) {
				ids.add(0, "guest");
			}
			return identities(ids);
		} else if ("getLoggableIdentities".equals(action)) {
			return identities(organisations);
		} else if ("findIdentityByUsername".equals(action)) {
			List<String> found = find("username", first(params, "username"));
			if (found.size() > 1) {
				return code("MULTIPLE_IDENTITY").put("message", "Identities " + found);
			}
			return code("SUCCESS").put("identity", identity(found.isEmpty() ? null : found.get(0)));
		} else if ("findIdentity".equals(action)) {
			String id = first(params, "identityId");
			return code("SUCCESS").put("identity", identity(identities.containsKey(id) ? id : null));
		} else if ("getDisplayLogoUrl".equals(action)) {
			return code("SUCCESS").put("result", primary == null ? null : first(identities.get(primary), "logo"));
		} else if ("getOpenUrlInfo".equals(action)) {
			JSONObject answer = code("SUCCESS");
			if (primary != null && first(identities.get(primary), "openUrlPrefix") != null) {
				Map<String, List<String>> organisation = identities.get(primary);
				answer.put("openUrlInfo", new JSONObject().put("prefix", first(organisation, "openUrlPrefix"))
						.put("labelText", first(organisation, "openUrlLabelText"))
						.put("labelImage", first(organisation, "openUrlLabelImage"))
						.put("version", first(organisation, "openUrlVersion")));
			}
			return answer;
		} else if ("containsOrganisationAdministrator".equals(action)) {
			boolean administrator = false;
			for (String organisation : organisations) {
				administrator |= !individuals.isEmpty() && values(identities.get(organisation), "administrator").contains(individuals.get(0));
			}
			return code("SUCCESS").put("result", administrator);
		} else if ("syncAthensUser".equals(action)) {
			String athensUid = first(params, "athensUid");
			if (!individuals.isEmpty()) {
				// join the Athens user to the session's individual
				Map<String, List<String>> individual = identities.get(individuals.get(0));
				individual.put("athensUid", new ArrayList<String>(Collections.singletonList(athensUid)));
				return code("SUCCESS");
			}
			List<String> joined = find("athensUid", athensUid);
			if (joined.isEmpty()) {
				return code("ATHENS_USER_SYNC_NO_INDIVIDUAL");
			}
			session.identityIds.add(joined.get(0));
			return code("SUCCESS");
		} else if ("authorizedToResourceByUri".equals(action)) {
			boolean ruled = false;
			for (Map.Entry<String, Map<String, List<String>>> identity : identities.entrySet()) {
				for (String rule : values(identity.getValue(), "url")) {
					if (Pattern.compile(rule).matcher(first(params, "uri")).find()) {
						ruled = true;
						if (session.identityIds.contains(identity.getKey())) {
							return code("SUCCESS").put("result", true);
						}
					}
				}
			}
			return code("SUCCESS").put("result", !ruled);
		} else if ("attachOrganisation".equals(action)) {
			// a federated login (Shibboleth) brings the user's institution into the session
			String id = first(params, "identityId");
			if (!identities.containsKey(id) || !"organisation".equals(first(identities.get(id), "type"))) {
				return code("ERROR").put("message", "No organisation " + id);
			}
			session.identityIds.add(id);
			return code("SUCCESS");
		} else if (action != null && action.matches("_register|_isRegistered|_requiredFields")) {
			// my-account: the session's individual and the service regService
			if (individuals.size() != 1) {
				return code("SUCCESS").put("result", false);
			}
			Map<String, List<String>> individual = identities.get(individuals.get(0));
			String service = first(params, "regService");
			if ("_register".equals(action) && !values(individual, "registeredService").contains(service)) {
				individual.put("registeredService", new ArrayList<String>(values(individual, "registeredService")));
				individual.get("registeredService").add(service);
			} else if ("_requiredFields".equals(action) && identities.containsKey("service:" + service)) {
				for (String field : values(identities.get("service:" + service), "requiredField")) {
					if (first(individual, field) == null) {
						return code("SUCCESS").put("result", false);
					}
				}
			}
			return code("SUCCESS").put("result", !"_isRegistered".equals(action) || values(individual, "registeredService").contains(service));
		} else if ("terminateSession".equals(action)) {
			sessions.remove(first(params, "sessionId"));
			return code("SUCCESS");
		}
		return code("ERROR").put("message", "Unknown action " + action);
	}

	/**
	 * Adds the individual of the username and password (wrong ones add nothing), and the
	 * organisations of the IP address and of the referer.
	 */
	private JSONObject authenticate(IcsSession session, Map<String, List<String>> params) {
		String username = first(params, "username");
		if (username != null) {
			List<String> found = find("username", username);
			if (found.size() > 1) {
				return code("MULTIPLE_IDENTITY").put("message", "Identities " + found);
			}
			String password = first(params, "password");
			if (found.size() == 1 && password != null && password.equals(first(identities.get(found.get(0)), "password"))) {
				JSONObject refused = addIndividual(session, ofType(session.identityIds, "individual"), found);
				if (refused != null) {
					return refused;
				}
			}
		}
		long ip = ipv4(first(params, "ip"));
		String referer = first(params, "referer");
		for (Map.Entry<String, Map<String, List<String>>> identity : identities.entrySet()) {
			for (String range : values(identity.getValue(), "ipRange")) {
				String[] ends = range.split("-");
				if (ip >= 0 && ipv4(ends[0]) <= ip && ip <= ipv4(ends[ends.length - 1])) {
					session.identityIds.add(identity.getKey());
				}
			}
			for (String prefix : values(identity.getValue(), "referer")) {
				if (referer != null && referer.startsWith(prefix)) {
					session.identityIds.add(identity.getKey());
				}
			}
		}
		return code("SUCCESS");
	}

	private JSONObject addIndividual(IcsSession session, List<String> individuals, List<String> found) {
		if (!individuals.isEmpty() && !individuals.contains(found.get(0))) {
			return code("INDIVIDUAL_IDENTITY_IN_SESSION").put("message", "Session holds individual " + individuals.get(0));
		}
		session.identityIds.add(found.get(0));
		return null;
	}

	/** The session of the id, null if unknown or idle for the session timeout. */
	private IcsSession session(String sessionId) {
		IcsSession session = sessionId == null ? null : sessions.get(sessionId);
		long now = System.currentTimeMillis();
		if (session != null && now - session.lastAccess >= sessionTimeoutMillis) {
			sessions.remove(sessionId);
			return null;
		}
		if (session != null) {
			session.lastAccess = now;
		}
		return session;
	}

	private List<String> find(String key, String value) {
		List<String> found = new ArrayList<String>();
		for (Map.Entry<String, Map<String, List<String>>> identity : identities.entrySet()) {
			if (value != null && values(identity.getValue(), key).contains(value)) {
				found.add(identity.getKey());
			}
		}
		return found;
	}

	private List<String> ofType(Iterable<String> ids, String type) {
		List<String> found = new ArrayList<String>();
		for (String id : ids) {
			if (type.equalsIgnoreCase(first(identities.get(id), "type")) && !"guest".equals(id)) {
				found.add(id);
			}
		}
		return found;
	}

	private JSONObject identities(List<String> ids) {
		JSONArray array = new JSONArray();
		for (String id : ids) {
			array.put(identity(id));
		}
		return code("SUCCESS").put("identities", array);
	}

	private JSONObject identity(String id) {
		if (id == null) {
			return null;
		}
		JSONObject properties = new JSONObject();
		for (Map.Entry<String, List<String>> property : identities.get(id).entrySet()) {
			if (!"password".equals(property.getKey())) {
				properties.put(property.getKey(), property.getValue().get(0));
			}
		}
		JSONArray authentications = new JSONArray();
		if (first(identities.get(id), "username") != null) {
			authentications.put(new JSONObject().put("username", first(identities.get(id), "username")));
		}
		return new JSONObject().put("id", id).put("properties", properties).put("authentications", authentications);
	}

	private static JSONObject code(String code) {
		return new JSONObject().put("code", code);
	}

	private static List<String> values(Map<String, List<String>> map, String key) {
		return map.containsKey(key) ? map.get(key) : Collections.<String>emptyList();
	}

	private static String first(Map<String, List<String>> map, String key) {
		return values(map, key).isEmpty() ? null : values(map, key).get(0);
	}

	/** The IPv4 address as a number, -1 for anything else. */
	private static long ipv4(String address) {
		String[] parts = address == null ? new String[0] : address.trim().split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		for (String part : parts) {
			if (!part.matches("\\d{1,3}")) {
				return -1;
			}
			value = value * 256 + Integer.parseInt(part);
		}
		return value;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setDataFile(String dataFile) {
		this.dataFile = dataFile;
	}

	public void setSessionTimeoutMillis(long sessionTimeoutMillis) {
		this.sessionTimeoutMillis = sessionTimeoutMillis;
	}
}
