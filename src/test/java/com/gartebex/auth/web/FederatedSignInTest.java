package com.gartebex.auth.web;

import static com.gartebex.example.ExampleWebApp.get;
import static com.gartebex.example.ExampleWebApp.post;
import static com.gartebex.example.ExampleWebApp.request;
import static com.gartebex.example.ExampleWebApp.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gartebex.example.ExampleWebApp;
import com.gartebex.example.ExampleWebApp.Response;
import com.gartebex.ics.net.IcsApi;
import com.gartebex.myaccount.MyAccountApi;

import java.net.URLEncoder;

import org.junit.Test;

/**
 * Logout, the Athens, OpenAthens and Shibboleth logins and my-account over HTTP against the example
 * web app and its stand-ins of the Athens auth point, the OpenAthens gateway, the Shibboleth service
 * and my-account (users in stubs/data/signin-users.txt: ajsmith is Jane Smith of Loopback University,
 * allowed BMJ; anurse is of Example Hospital, not allowed BMJ).
 */
public class FederatedSignInTest {

	private static String standIn(String portKey) {
		url("/");
		return "http://127.0.0.1:" + System.getProperty(portKey);
	}

	/**
	 * A null session sends no cookie, so the request arrives as a new visitor; the tests use this
	 * to replay a callback outside the logged-in session.
	 */
	private static Response page(String path, String session) throws Exception {
		ExampleWebApp.Request request = request("GET", path);
		return session == null ? request.send() : request.cookie("JSESSIONID", session).send();
	}

	/**
	 * Sends no session cookie; the answer's Location is the callback that the tests then follow
	 * into the app.
	 */
	private static Response logIn(String formUrl, String username, String password) throws Exception {
		return request("POST", formUrl).params("username", username, "password", password).send();
	}

	/**
	 * True only for a Set-Cookie of that name that carries Max-Age=0, e.g. "doc2doc=; Max-Age=0;
	 * Path=/"; a header that gives a new value does not count.
	 */
	private static boolean removed(Response response, String cookie) {
		for (String setCookie : response.headers("Set-Cookie")) {
			if (setCookie.startsWith(cookie + "=") && setCookie.contains("Max-Age=0")) {
				return true;
			}
		}
		return false;
	}

	private static String encoded(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	@Test
	public void logoutRemovesCookiesAndEndsIcsAndHttpSessions() throws Exception {
		String session = get("/welcome.html").cookie("JSESSIONID");
		// rememberme makes the login set the remember-me cookies too, so logout has all five
		// cookies below to remove.
		Response login = request("POST", "/login.html").cookie("JSESSIONID", session)
				.params("username", "jsmith", "password", "secret1", "rememberme", "true").send();
		String icsSession = login.cookie("icsSsoSessionId");
		Response logout = page("/logout.html", session);
		assertEquals(url("/welcome.html"), logout.header("Location"));
		for (String cookie : new String[] { "icsSsoSessionId", "doc2doc", "exampleUser", "exampleUsername", "examplePassword" }) {
			assertTrue(cookie, removed(logout, cookie));
		}
		// The ICS session must be ended at the service itself, not only have its cookie dropped.
		assertFalse(ExampleWebApp.bean(IcsApi.class).isSessionValid(icsSession));
		Response after = page("/welcome.html", session);
		// A fresh JSESSIONID shows that the old HTTP session was ended, and the user reads as
		// logged out.
		assertNotNull(after.cookie("JSESSIONID"));
		assertTrue(after.body.contains("Logged in: false"));
	}

	@Test
	public void athensLoginToLoggedInInstitutionalUser() throws Exception {
		String athens = standIn("athens.port");
		String session = get("/welcome.html").cookie("JSESSIONID");
		String loginPage = page("/athens.html", session).header("Location");
		// The callback page goes form-encoded in ath_returl, next to the app's ath_dspid.
		assertEquals(athens + "/?ath_returl=" + encoded(url("/athens.html")) + "&ath_dspid=example", loginPage);
		Response back = logIn(loginPage, "ajsmith", "athens1");
		// Following the callback in the original session attaches the Athens login to it and sets
		// the SSO cookie.
		Response callback = page(back.header("Location"), session);
		assertEquals(url("/welcome.html"), callback.header("Location"));
		assertNotNull(callback.cookie("icsSsoSessionId"));
		String welcome = page("/welcome.html", session).body;
		assertTrue(welcome.contains("Logged in: true Jane Smith"));
		assertTrue(welcome.contains("Institution: Loopback University"));
		assertTrue(get(athens + "/?ath_action=log").body.contains("ajsmith BMJ"));

		// an Athens user logs out at the auth point too; the token then has expired
		String athensLogout = page("/logout.html", session).header("Location");
		assertEquals(athens + "/?ath_action=logout&ath_dspid=example", athensLogout);
		// Sending the login's athensToken with the logout ends that token, so replaying the old
		// callback afterwards is sent to the expired page.
		request("GET", athensLogout).cookie("athensToken", back.cookie("athensToken")).send();
		assertEquals(athens + "/?ath_action=expired&ath_returl=" + encoded(url("/athens.html")) + "&ath_dspid=example",
				page(back.header("Location"), null).header("Location"));

		// This user logs in at the auth point but lacks entitlement, so the callback ends in 403.
		Response refused = page(logIn(loginPage, "anurse", "athens2").header("Location"), null);
		assertEquals(403, refused.status);
		assertTrue(refused.body.contains("AthensUserInstitutionalSubscriptionRequiredException"));
	}

	@Test
	public void openAthensLoginEntitlementAndFailure() throws Exception {
		String session = get("/welcome.html").cookie("JSESSIONID");
		String gateway = page("/openathens.html", session).header("Location");
		assertEquals(standIn("openathens.port") + "/BMJ/authenticate.html", gateway);
		String callback = logIn(gateway, "ajsmith", "athens1").header("Location");
		assertTrue(callback.startsWith(url("/openathens.html?result=")));
		assertEquals(url("/welcome.html"), page(callback, session).header("Location"));
		String welcome = page("/welcome.html", session).body;
		assertTrue(welcome.contains("Logged in: true Jane Smith"));
		assertTrue(welcome.contains("Institution: Loopback University"));

		// A missing entitlement and a wrong password both give 403, but with different exception
		// text.
		Response notEntitled = page(logIn(gateway, "anurse", "athens2").header("Location"), null);
		assertEquals(403, notEntitled.status);
		assertTrue(notEntitled.body.contains("AthensUserInstitutionalSubscriptionRequiredException"));
		Response failure = page(logIn(gateway, "anurse", "wrong").header("Location"), null);
		assertEquals(403, failure.status);
		assertTrue(failure.body.contains("OpenAthensException: Unknown username or password"));
	}

	@Test
	public void shibbolethLoginAddsTheInstitution() throws Exception {
		Response anonymous = get("/welcome.html");
		String session = anonymous.cookie("JSESSIONID");
		// The ICS session id is cut out of the page text so the Shibboleth redirect can be checked
		// to carry it; only the start of that address is compared.
		String icsSession = anonymous.body.replaceAll("(?s).*ICS session: (\\w+).*", "$1");
		String shibboleth = page("/shibboleth.html", session).header("Location");
		assertTrue(shibboleth.startsWith(standIn("shibboleth.port") + "/shibboleth?icsSessionId=" + icsSession + "&"));
		Response back = logIn(shibboleth, "anurse", "athens2");
		assertEquals(url("/shibboleth.html?callback=true"), back.header("Location"));
		assertEquals(url("/welcome.html"), page(back.header("Location"), session).header("Location"));
		// The Shibboleth login adds the institution to the same HTTP session.
		assertTrue(page("/welcome.html", session).body.contains("Institution: Example Hospital"));
	}

	@Test
	public void myAccountRedirectAndRemoteRegistration() throws Exception {
		String myAccount = standIn("ics.port");
		// regService and locale pass through, and the welcome page is added, encoded, as fwdUrl.
		Response register = get("/register.html", "regService", "learning", "locale", "fr");
		assertEquals(myAccount + "/myaccount/registration.html?regService=learning&fwdUrl=" + encoded(url("/welcome.html"))
				+ "&locale=fr", register.header("Location"));

		// The API is called directly, with the SSO session ids of two logins serving as the user
		// handles.
		MyAccountApi api = new MyAccountApi(myAccount);
		String bjones = post("/login.html", "username", "bjones", "password", "secret2").cookie("icsSsoSessionId");
		String jsmith = post("/login.html", "username", "jsmith", "password", "secret1").cookie("icsSsoSessionId");
		assertFalse(api.isUserRegistered(bjones, "learning"));
		assertTrue(api.registerUser(bjones, "learning"));
		assertTrue(api.isUserRegistered(bjones, "learning"));
		assertFalse(api.isUserRegistered(jsmith, "learning"));
		// Required fields are checked apart from registration: the user just registered lacks
		// them, while the unregistered one has them.
		assertFalse(api.areRequiredFieldsPopulated(bjones, "learning"));
		assertTrue(api.areRequiredFieldsPopulated(jsmith, "learning"));
	}

	@Test
	public void myAccountFwdUrlKeepsAllParametersOfTheLastPage() throws Exception {
		// With two query parameters, fwdUrl must encode the whole address so that b=2 is not read
		// as a parameter of the my-account page.
		String lastPage = url("/premium/article.html?a=1&b=2");
		assertEquals(standIn("ics.port") + "/myaccount/account.html?fwdUrl=" + encoded(lastPage),
				get("/myaccount.html", "fwdUrl", lastPage).header("Location"));
	}
}
