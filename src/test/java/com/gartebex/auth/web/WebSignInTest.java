/*
 * Drives the example web app over HTTP, carrying JSESSIONID or SSO cookies by hand between
 * requests to stay in one session. Other tests build a single controller, interceptor or service
 * with Spring mock requests to check one decision each. The client address the app sees is set
 * through a forwarded-IP header, which lets a test pose as a visitor from an organisation's range.
 * Checks read the status, Location, cookies and the marker text the example pages print.
 */
package com.gartebex.auth.web;

import static com.gartebex.example.ExampleWebApp.get;
import static com.gartebex.example.ExampleWebApp.post;
import static com.gartebex.example.ExampleWebApp.request;
import static com.gartebex.example.ExampleWebApp.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.gartebex.athens.AthensUserInfo;
import com.gartebex.auth.AuthenticationService;
import com.gartebex.auth.IcsAuthorisationService;
import com.gartebex.auth.UserSession;
import com.gartebex.example.ExampleWebApp;
import com.gartebex.example.ExampleWebApp.Response;
import com.gartebex.ics.net.ApiReturnCode;
import com.gartebex.ics.net.IcsApi;
import com.gartebex.ics.net.Session;
import com.gartebex.utils.web.NavigationTracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.ics.IcsStandIn;

/**
 * The session on every request, login, access per URL and the return to the page asked for, over HTTP
 * against the example web app and its ICS stand-in (stubs/data/ics-identities.txt: /premium/ is
 * Loopback University's, /personal/ Jane Smith's).
 */
public class WebSignInTest {

	/**
	 * The first address is recognised as the university, which may read /premium/. The second
	 * belongs to an organisation without that access, as the tests below show.
	 */
	private static final String LOOPBACK = "127.0.0.5";
	private static final String HOSPITAL = "127.0.1.5";

	/**
	 * A null session or ip leaves that cookie or header out, so passing both as null gives a fresh
	 * visit from the default address.
	 */
	private static Response page(String path, String session, String ip) throws Exception {
		ExampleWebApp.Request request = request("GET", path);
		if (session != null) {
			request.cookie("JSESSIONID", session);
		}
		if (ip != null) {
			request.header("X-BMJ-Original-Req-IP", ip);
		}
		return request.send();
	}

	/**
	 * Pairs in more become further form parameters, e.g. "rememberme", "true".
	 */
	private static Response login(String session, String username, String password, String... more) throws Exception {
		return request("POST", "/login.html").cookie("JSESSIONID", session)
				.params("username", username, "password", password).params(more).send();
	}

	/**
	 * Reads the id the example pages print after "ICS session: ", and gives null when that marker
	 * is absent.
	 */
	private static String icsSession(Response response) {
		Matcher matcher = Pattern.compile("ICS session: (\\w+)").matcher(response.body);
		return matcher.find() ? matcher.group(1) : null;
	}

	@Test
	public void anonymousAndInstitutionalSessionsSsoCookieAndReferer() throws Exception {
		Response anonymous = get("/welcome.html");
		assertNotNull(icsSession(anonymous));
		assertTrue(anonymous.body.contains("Logged in: false"));
		// An anonymous visitor gets an ICS session but no institution, so the label is followed
		// straight by the closing tag.
		assertTrue(anonymous.body.contains("Institution: </p>"));

		Response university = page("/welcome.html", null, LOOPBACK);
		assertTrue(university.body.contains("Institution: Loopback University"));
		// exampleUser holds the organisation's identity id, the same 2001 that the identity helper
		// receives as corporate.
		assertEquals("2001", university.cookie("exampleUser"));

		String session = anonymous.cookie("JSESSIONID");
		// The Referer adds an institution to the existing session without replacing its ICS
		// session, as the equal ids show.
		Response referred = request("GET", "/welcome.html").cookie("JSESSIONID", session)
				.header("Referer", "http://library.example.org/find").send();
		assertTrue(referred.body.contains("Institution: Example Hospital"));
		assertEquals(icsSession(anonymous), icsSession(referred));

		String sso = login(session, "jsmith", "secret1").cookie("icsSsoSessionId");
		// Login keeps the same ICS session and hands it out as the SSO cookie, so a later visit
		// carrying only that cookie is logged in.
		assertEquals(icsSession(anonymous), sso);
		Response nextVisit = request("GET", "/welcome.html").cookie("icsSsoSessionId", sso).send();
		assertTrue(nextVisit.body.contains("Logged in: true Jane Smith"));
		assertEquals(sso, icsSession(nextVisit));
	}

	@Test
	public void loginSetsCookiesAndReturnsToPageAskedFirst() throws Exception {
		Response asked = get("/personal/notes.html");
		// The refused page is still remembered, which is why the login below redirects back to it.
		assertEquals(403, asked.status);
		assertTrue(asked.body.contains("LoginRequiredException"));
		String session = asked.cookie("JSESSIONID");

		Response login = login(session, "jsmith", "secret1");
		assertEquals(302, login.status);
		assertEquals(url("/personal/notes.html"), login.header("Location"));
		assertNotNull(login.cookie("icsSsoSessionId"));
		// doc2doc holds the personal identity id; without rememberme, no remember-me cookie is
		// set.
		assertEquals("1001", login.cookie("doc2doc"));
		assertNull(login.cookie("exampleUsername"));
		assertTrue(page("/personal/notes.html", session, null).body.contains("Jane Smith's notes: Jane Smith"));
		Response premium = page("/premium/article.html", session, null);
		// A personal login does not open the organisation's page.
		assertTrue(premium.body.contains("SubscriptionRequiredException"));
	}

	@Test
	public void wrongOrEmptyPasswordShowsInvalidCredentials() throws Exception {
		String session = get("/welcome.html").cookie("JSESSIONID");
		// A wrong password and an empty one fail alike and leave no SSO cookie, and the session
		// stays logged out.
		for (String password : new String[] { "wrong", "" }) {
			Response refused = login(session, "jsmith", password);
			assertEquals(403, refused.status);
			assertTrue(refused.body.contains("InvalidCredentialsException"));
			assertNull(refused.cookie("icsSsoSessionId"));
		}
		assertTrue(page("/welcome.html", session, null).body.contains("Logged in: false"));
	}

	@Test
	public void passwordOutsideAsciiLogsIn() throws Exception {
		// A password with a character outside ASCII must still log in; with no page asked for, the
		// login returns to the welcome page.
		Response login = login(get("/welcome.html").cookie("JSESSIONID"), "zoe", "p\u00e4sswort");
		assertEquals(302, login.status);
		assertEquals(url("/welcome.html"), login.header("Location"));
	}

	@Test
	public void rememberMeCookiesLogNewSessionIn() throws Exception {
		Response login = login(get("/welcome.html").cookie("JSESSIONID"), "jsmith", "secret1", "rememberme", "true");
		assertEquals("jsmith", login.cookie("exampleUsername"));
		String password = login.cookie("examplePassword");
		assertFalse(password.contains("secret1"));
		// Only the two remember-me cookies are sent, with no JSESSIONID, so the login comes from
		// them alone.
		Response newSession = request("GET", "/welcome.html").cookie("exampleUsername", "jsmith")
				.cookie("examplePassword", password).send();
		assertTrue(newSession.body.contains("Logged in: true Jane Smith"));
		for (String setCookie : login.headers("Set-Cookie")) {
			// Each Set-Cookie for the password cookie must be marked Secure; other cookies are not
			// checked.
			assertTrue(!setCookie.startsWith("examplePassword=") || setCookie.contains("; Secure"));
		}
	}

	@Test
	public void basicCredentialsLogInWhereThePageAsksForThem() throws Exception {
		Response challenged = get("/personal/feed.html");
		assertEquals(401, challenged.status);
		assertEquals("BASIC", challenged.header("WWW-Authenticate"));
		Response feed = request("GET", "/personal/feed.html").header("Authorization",
				"Basic " + Base64.encodeBase64String("jsmith:secret1".getBytes("UTF-8"))).send();
		assertEquals(200, feed.status);
		assertTrue(feed.body.contains("over HTTP Basic: Jane Smith"));
		Response other = request("GET", "/personal/feed.html").header("Authorization",
				"Basic " + Base64.encodeBase64String("bjones:secret2".getBytes("UTF-8"))).send();
		// Valid credentials of a user other than the page's owner are still refused.
		assertEquals(401, other.status);
		// A header with no credentials, and one with a user name but no colon and password, each
		// get 401 rather than an error.
		for (String header : new String[] { "Basic", "Basic " + Base64.encodeBase64String("jsmith".getBytes("UTF-8")) }) {
			assertEquals(401, request("GET", "/personal/feed.html").header("Authorization", header).send().status);
		}
	}

	@Test
	public void restrictedPagePerOrganisationBypassAndExpiredSession() throws Exception {
		assertTrue(get("/premium/article.html").body.contains("LoginRequiredException"));
		Response hospital = page("/premium/article.html", null, HOSPITAL);
		assertEquals(403, hospital.status);
		assertTrue(hospital.body.contains("InstitutionalSubscriptionRequiredException"));
		Response university = page("/premium/article.html", null, LOOPBACK);
		assertEquals(200, university.status);
		assertTrue(university.body.contains("Open to Loopback University: Loopback University"));
		assertEquals(200, get("/premium/preview.html").status);
		// A query parameter named after the open preview page does not lift the check on the
		// article.
		assertTrue(get("/premium/article.html", "/premium/preview.html", "yes").body.contains("LoginRequiredException"));
		// An icsSessionId parameter naming an unknown ICS session is refused as expired, as is a
		// JSESSIONID that no server session has.
		Response staleIcsSession = get("/welcome.html", "icsSessionId", "gone");
		assertEquals(403, staleIcsSession.status);
		assertTrue(staleIcsSession.body.contains("SessionExpiredException"));
		Response expired = page("/premium/article.html", "node0gone.node0", null);
		assertTrue(expired.body.contains("SessionExpiredException"));

		// an ended ICS session is replaced: the request is sent back to the page
		String session = university.cookie("JSESSIONID");
		IcsStandIn ics = ExampleWebApp.bean(IcsStandIn.class);
		// With a zero timeout, the session's ICS session has ended by the next request. The app
		// starts a new one and redirects to the same page instead of refusing.
		ics.setSessionTimeoutMillis(0);
		try {
			Response retry = page("/premium/article.html", session, LOOPBACK);
			assertEquals(url("/premium/article.html"), retry.header("Location"));
		} finally {
			// Restored in finally so that later requests and tests get the normal 30-minute
			// timeout even if the assertion fails.
			ics.setSessionTimeoutMillis(30 * 60 * 1000L);
		}
		// After the redirect, the same session is served again.
		assertEquals(200, page("/premium/article.html", session, LOOPBACK).status);
	}

	@Test
	public void failedIcsCheckRefusesAccess() {
		IcsAuthorisationService service = new IcsAuthorisationService();
		// An ICS address that gives no valid answer must deny access, not grant it.
		service.setIcsApi(new IcsApi(url("/no-ics.html")));
		assertFalse(service.hasAccessToUrl(new UserSession(), url("/premium/article.html")));
	}

	@Test
	public void firstClickFreeFromSecureSearchReferer() {
		Bypasser bypasser = new Bypasser();
		bypasser.setEnableFirstClickFree(true);
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/premium/article.html");
		// A search results page over https as the referer is enough to bypass once first click
		// free is on.
		request.addHeader("referer", "https://www.google.com/search?q=article");
		assertTrue(bypasser.shouldBypass(request));
	}

	@Test
	public void fwdUrlTakenAfterLoginOrAtOnceWhenLoggedIn() throws Exception {
		String fwdUrl = url("/premium/preview.html");
		// An anonymous visitor's fwdUrl is kept rather than followed, so login goes to it. Once
		// the user is logged in, a fwdUrl is followed at once with 302.
		Response anonymous = get("/welcome.html", "fwdUrl", fwdUrl);
		assertEquals(200, anonymous.status);
		String session = anonymous.cookie("JSESSIONID");
		assertEquals(fwdUrl, login(session, "jsmith", "secret1").header("Location"));
		Response loggedIn = request("GET", "/welcome.html").cookie("JSESSIONID", session).params("fwdUrl", fwdUrl).send();
		assertEquals(302, loggedIn.status);
		assertEquals(fwdUrl, loggedIn.header("Location"));

		// another site's address is not followed, now or after login
		String elsewhere = "http://elsewhere.example/page";
		assertEquals(200, request("GET", "/welcome.html").cookie("JSESSIONID", session).params("fwdUrl", elsewhere).send().status);
		String other = get("/welcome.html", "fwdUrl", elsewhere).cookie("JSESSIONID");
		assertEquals(url("/welcome.html"), login(other, "jsmith", "secret1").header("Location"));
	}

	@Test
	public void recordedPageKeepsItsQueryEncoded() throws Exception {
		String session = get("/personal/notes.html", "y", "a&b").cookie("JSESSIONID");
		// The escaped ampersand inside y's value survives the recording, so y still comes back as
		// the single parameter "a&b".
		assertEquals(url("/personal/notes.html?y=a%26b"), login(session, "jsmith", "secret1").header("Location"));
	}

	@Test
	public void navigationTrackerWithoutBypasserRecordsPages() {
		NavigationTracker tracker = new NavigationTracker();
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/premium/article.html");
		// MockHttpServletRequest does not derive the servlet path from the URI, so it is set here;
		// the tracker then records the full request URL.
		request.setServletPath("/premium/article.html");
		tracker.setLastPage(request);
		assertEquals(request.getRequestURL().toString(), tracker.getLastPage(request));
	}

	@Test
	public void fwdUrlRedirectStopsTheHandler() throws Exception {
		UserSession userSession = new UserSession();
		// A mocked ICS session with loggedIn set makes the interceptor treat the user as logged
		// in.
		userSession.setIcsSession(mock(Session.class));
		userSession.setLoggedIn(true);
		ForwardUrlInterceptor interceptor = new ForwardUrlInterceptor();
		interceptor.setUserSession(userSession);
		interceptor.setNavigationTracker(new NavigationTracker());
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/welcome.html");
		request.addParameter("fwdUrl", "/premium/preview.html");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Returning false stops the handler chain after the redirect, so no controller also writes
		// the page.
		assertFalse(interceptor.preHandle(request, response, null));
		assertEquals("/premium/preview.html", response.getRedirectedUrl());
	}

	@Test
	public void athensIndividualLoginPageIsNotGivenTheContextPathTwice() throws Exception {
		UserSession userSession = new UserSession();
		userSession.setLoggedIn(true);
		userSession.setAthensUserInfo(new AthensUserInfo());
		AuthenticationService authenticationService = mock(AuthenticationService.class);
		// The mocked sync reports no individual Athens account. Because individual login is
		// required, the controller must send the user to the configured page with athenError=yes.
		when(authenticationService.syncAthensUser(userSession)).thenReturn(ApiReturnCode.ATHENS_USER_SYNC_NO_INDIVIDUAL);
		LoginController controller = new LoginController();
		controller.setUserSession(userSession);
		controller.setAuthenticationService(authenticationService);
		controller.setNavigationTracker(new NavigationTracker());
		controller.setAthensMustLoginAsIndividual(true);
		controller.setAthensIndividualLoginPage("/athensLogin.html");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/login.html");
		request.setContextPath("/app");
		request.setServletPath("/login.html");
		request.addParameter("username", "jsmith");
		request.addParameter("password", "secret1");
		// "redirect:" views are context relative: Spring adds /app itself
		assertEquals("redirect:/athensLogin.html?athenError=yes",
				controller.handleRequest(request, new MockHttpServletResponse()).getViewName());
	}
}
