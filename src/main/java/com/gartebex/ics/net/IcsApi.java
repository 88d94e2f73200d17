package com.gartebex.ics.net;

import com.gartebex.ics.IcsException;
import com.gartebex.ics.model.Authentication;
import com.gartebex.ics.model.Id;
import com.gartebex.ics.model.Identity;
import com.gartebex.ics.model.IdentityType;
import com.gartebex.openurl.OpenURLInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Client of the ICS identity server. Each call is one POST of form parameters ("_action" names
 * the call, "sessionId" the ICS session) to the server's API address; the answer is a JSON object
 * whose "code" is an ApiReturnCode, error codes becoming the matching IcsException.
 */
public class IcsApi {

	private static final Logger LOG = Logger.getLogger(IcsApi.class);

	private String url;
	private HttpClient client;

	public IcsApi(String url) {
		this.url = url;
		// one client shared by all calls, and by concurrent requests of a web application
		this.client = new HttpClient(new MultiThreadedHttpConnectionManager());
	}

	/**
	 * Package-level, so that Session can keep the address and build a new client after
	 * deserialisation.
	 */
	String getUrl() {
		return url;
	}

	/**
	 * Opens a session holding the identities the given values authenticate (any may be null).
	 */
	public Session createSession(String username, String password, String ipAddress, String referer) throws IcsException {
		// No session exists yet, so none is sent. Null values are left out of the post.
		JSONObject answer = call("createSession", null, "username", username, "password", password, "ip", ipAddress, "referer", referer);
		return new Session(new Id(answer.getString("sessionId")), this);
	}

	public boolean isSessionValid(String sessionId) throws IcsException {
		// The raw id goes as an ordinary parameter, so no Session object is needed.
		return call("isSessionValid", null, "sessionId", sessionId).getBoolean("result");
	}

	public Session bindSession(String sessionId) throws InvalidSessionException, IcsException {
		// Any error code throws before the Session is made, for example InvalidSessionException
		// for INVALID_SESSION.
		call("bindSession", null, "sessionId", sessionId);
		return new Session(new Id(sessionId), this);
	}

	/**
	 * Adds to the session the identities the given values authenticate; wrong credentials add nothing.
	 */
	public void authenticate(Session session, String username, String password, String ipAddress, String referer) throws IcsException {
		call("authenticate", session, "username", username, "password", password, "ip", ipAddress, "referer", referer);
	}

	/**
	 * Adds to the session the organisations of the Athens org ids and the individual of the Athens uid.
	 */
	public void authenticate(Session session, String athensUid, List<Integer> athensOrgIds) throws IcsException {
		// Pairs are flattened as name, value, and athensOrgId repeats once per id. For example,
		// uid "u1" with ids 3 and 5 posts athensUid=u1, athensOrgId=3, athensOrgId=5. The list
		// must not be null; an empty one sends only the uid.
		List<String> params = new ArrayList<String>();
		params.add("athensUid");
		params.add(athensUid);
		for (Integer orgId : athensOrgIds) {
			params.add("athensOrgId");
			params.add(String.valueOf(orgId));
		}
		call("authenticateAthens", session, params.toArray(new String[params.size()]));
	}

	/**
	 * @return the individual identity of the session, null if it has none
	 */
	public Identity getIndividual(Session session) throws MultipleIdentityException, IcsException {
		// optJSONObject gives null when the answer has no identity, and identity() passes that
		// null on.
		return identity(call("getIndividual", session).optJSONObject("identity"));
	}

	public Identity getPrimaryOrganisation(Session session) throws IcsException {
		return identity(call("getPrimaryOrganisation", session).optJSONObject("identity"));
	}

	/**
	 * @param includeGuest whether the guest identity every session has is listed too
	 */
	public List<Identity> getIdentities(Session session, boolean includeGuest) throws IcsException {
		// The flag is sent as the string "true" or "false".
		return identities(call("getIdentities", session, "includeGuest", String.valueOf(includeGuest)));
	}

	public List<Identity> getIdentities(Session session, IdentityType identityType) throws IcsException {
		// The enum name, such as "ORGANISATION", is the value sent.
		return identities(call("getIdentities", session, "type", identityType.name()));
	}

	/**
	 * @return the identities usage is logged against (the session's organisations)
	 */
	public List<Identity> getLoggableIdentities(Session session) throws IcsException {
		return identities(call("getLoggableIdentities", session));
	}

	public Identity findIdentityByUsername(Session session, String username) throws MultipleIdentityException, IcsException {
		return identity(call("findIdentityByUsername", session, "username", username).optJSONObject("identity"));
	}

	public Identity findIdentity(Session session, Id identityId) throws IcsException {
		return identity(call("findIdentity", session, "identityId", identityId.getValue()).optJSONObject("identity"));
	}

	/**
	 * @return the logo address of the session's primary organisation, null if none
	 */
	public String getDisplayLogoUrl(Session session) throws IcsException {
		// A missing result gives null rather than an empty string.
		return call("getDisplayLogoUrl", session).optString("result", null);
	}

	/**
	 * @return the OpenURL resolver of the session's primary organisation, null if none
	 */
	public OpenURLInfo getOpenUrlInfo(Session session) throws IcsException {
		// When the answer has no openUrlInfo, no info object is made.
		JSONObject json = call("getOpenUrlInfo", session).optJSONObject("openUrlInfo");
		if (json == null) {
			return null;
		}
		OpenURLInfo info = new OpenURLInfo();
		// Each field is null when the answer leaves it out.
		info.setPrefix(json.optString("prefix", null));
		info.setLabelText(json.optString("labelText", null));
		info.setLabelImage(json.optString("labelImage", null));
		info.setVersion(json.optString("version", null));
		return info;
	}

	/**
	 * @return whether the session's individual administers one of the session's organisations
	 */
	public boolean containsOrganisationAdministrator(Session session) throws IcsException {
		return call("containsOrganisationAdministrator", session).getBoolean("result");
	}

	/**
	 * Joins the Athens user to the individual of the session, or brings into the session the
	 * individual joined to it before.
	 *
	 * @return SUCCESS, or ATHENS_USER_SYNC_NO_INDIVIDUAL when there is no individual to join
	 */
	public ApiReturnCode syncAthensUser(Session session, String athensUid) throws MultipleIdentityException, IcsException {
		// ATHENS_USER_SYNC_NO_INDIVIDUAL arrives here because call passes it on like SUCCESS;
		// every other code has already thrown.
		return ApiReturnCode.valueOf(call("syncAthensUser", session, "athensUid", athensUid).getString("code"));
	}

	public boolean authorizedToResourceByUri(Session session, String uri) throws IcsException {
		return call("authorizedToResourceByUri", session, "uri", uri).getBoolean("result");
	}

	public void terminateSession(Session session) throws IcsException {
		call("terminateSession", session);
	}

	/**
	 * The answer must hold an identities array. Without one, a JSONException leaves here rather
	 * than an IcsException.
	 */
	private List<Identity> identities(JSONObject answer) {
		List<Identity> identities = new ArrayList<Identity>();
		JSONArray array = answer.getJSONArray("identities");
		for (int i = 0; i < array.length(); i++) {
			identities.add(identity(array.getJSONObject(i)));
		}
		return identities;
	}

	/**
	 * Each identity needs id, properties and authentications.
	 */
	private Identity identity(JSONObject json) {
		if (json == null) {
			return null;
		}
		Map<String, String> properties = new HashMap<String, String>();
		JSONObject jsonProperties = json.getJSONObject("properties");
		for (String key : jsonProperties.keySet()) {
			properties.put(key, jsonProperties.getString(key));
		}
		List<Authentication> authentications = new ArrayList<Authentication>();
		JSONArray jsonAuthentications = json.getJSONArray("authentications");
		for (int i = 0; i < jsonAuthentications.length(); i++) {
			// An authentication without a username gets null, which Authentication allows.
			authentications.add(new Authentication(jsonAuthentications.getJSONObject(i).optString("username", null)));
		}
		return new Identity(new Id(json.getString("id")), properties, authentications);
	}

	/**
	 * Posts the call with the session id and the given name/value pairs (null values left out).
	 */
	private JSONObject call(String action, Session session, String... params) throws IcsException {
		JSONObject answer;
		ApiReturnCode code;
		// Each call makes a new post, while connections come from the shared manager.
		PostMethod post = new PostMethod(url);
		// UTF-8 lets non-ASCII form values reach the server intact.
		post.getParams().setContentCharset("UTF-8");
		try {
			post.addParameter("_action", action);
			if (session != null) {
				post.addParameter("sessionId", session.getId().getValue());
			}
			// params must hold name, value pairs. A null value drops its pair, so the server sees
			// that parameter as absent.
			for (int i = 0; i < params.length; i += 2) {
				if (params[i + 1] != null) {
					post.addParameter(params[i], params[i + 1]);
				}
			}
			// The HTTP status is not checked. A body that is not JSON fails in parsing and ends as
			// the "Bad answer" IcsException.
			client.executeMethod(post);
			// Read as UTF-8 to match the charset of the request.
			answer = new JSONObject(new JSONTokener(new InputStreamReader(post.getResponseBodyAsStream(), "UTF-8")));
			code = ApiReturnCode.valueOf(answer.getString("code"));
		} catch (IOException e) {
			LOG.error("Error connecting to ICS at " + url, e);
			throw new IcsException("Error calling ICS " + action, e);
		} catch (RuntimeException e) {
			// an answer that is not JSON or carries no known code
			throw new IcsException("Bad answer from ICS " + action, e);
		} finally {
			// This runs even after a failure, so the connection always goes back to the shared
			// manager.
			post.releaseConnection();
		}
		// Uses the server's message if there is one, else the code name, as in "bindSession:
		// INVALID_SESSION".
		String message = action + ": " + answer.optString("message", code.name());
		// The subclasses let callers catch particular codes. ERROR and any other code become a
		// plain IcsException.
		switch (code) {
		case SUCCESS:
		case ATHENS_USER_SYNC_NO_INDIVIDUAL:
			return answer;
		case INVALID_SESSION:
			throw new InvalidSessionException(message);
		case MULTIPLE_IDENTITY:
			throw new MultipleIdentityException(message);
		case INDIVIDUAL_IDENTITY_IN_SESSION:
			throw new IndividualIdentityInSessionException(message);
		default:
			throw new IcsException(message);
		}
	}
}
