package com.gartebex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.gartebex.auth.exception.InvalidCredentialsException;
import com.gartebex.auth.exception.MultipleLoginAttemptException;
import com.gartebex.auth.exception.SourceSystemException;
import com.gartebex.auth.web.UserCredentialsHelper;
import com.gartebex.email.AdminEmailer;
import com.gartebex.example.ExampleWebApp;
import com.gartebex.ics.model.Identity;
import com.gartebex.ics.net.IcsApi;
import com.gartebex.ics.net.InvalidSessionException;
import com.gartebex.ics.net.Session;
import com.gartebex.ics.util.web.Doc2DocCookieManager;
import com.gartebex.ics.util.web.SsoCookieManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import stubs.ics.IcsStandIn;

/**
 * Jobs A1-A4 at service level: IcsAuthenticationService, IcsIdentityService and
 * IcsAuthorisationService through IcsApi against the ICS stand-in and stubs/data/ics-identities.txt.
 */
public class IcsSignInServicesTest {

	private static final String PREMIUM = "http://127.0.0.1/premium/article.html";

	private static IcsStandIn standIn;
	private static IcsApi icsApi;
	private static IcsIdentityService identityService;
	private static IcsAuthenticationService authenticationService;
	private static IcsAuthorisationService authorisationService;

	@BeforeClass
	public static void startIcs() throws Exception {
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		standIn = new IcsStandIn();
		standIn.setPort(port);
		standIn.setDataFile("stubs/data/ics-identities.txt");
		standIn.init();
		icsApi = new IcsApi("http://127.0.0.1:" + port + "/ics");
		identityService = new IcsIdentityService();
		identityService.setIcsApi(icsApi);
		identityService.setEmailer(new AdminEmailer());
		authenticationService = new IcsAuthenticationService();
		authenticationService.setIcsApi(icsApi);
		authenticationService.setIdentityService(identityService);
		authenticationService.setSsoDomain("");
		authenticationService.setUserCredentialsHelper(new UserCredentialsHelper());
		authorisationService = new IcsAuthorisationService();
		authorisationService.setIcsApi(icsApi);
	}

	@AfterClass
	public static void stopIcs() {
		standIn.destroy();
	}

	private static HttpServletRequest request(String ip, String referer, String ssoSessionId) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRemoteAddr()).thenReturn(ip);
		when(request.getHeader("Referer")).thenReturn(referer);
		if (ssoSessionId != null) {
			when(request.getCookies()).thenReturn(new Cookie[] { new Cookie(SsoCookieManager.SSO_COOKIE_NAME, ssoSessionId) });
		}
		return request;
	}

	private static UserSession session(String ip) throws Exception {
		UserSession session = new UserSession();
		authenticationService.checkAuthentication(session, request(ip, null, null), mock(HttpServletResponse.class));
		return session;
	}

	private static Map<String, Cookie> cookies(HttpServletResponse response) {
		ArgumentCaptor<Cookie> captor = ArgumentCaptor.forClass(Cookie.class);
		verify(response, atLeast(0)).addCookie(captor.capture());
		Map<String, Cookie> cookies = new HashMap<String, Cookie>();
		for (Cookie cookie : captor.getAllValues()) {
			cookies.put(cookie.getName(), cookie);
		}
		return cookies;
	}

	@Test
	public void anonymousSessionAndOrganisationsFromIpRangeAndReferer() throws Exception {
		UserSession anonymous = session("127.0.0.1");
		assertTrue(authenticationService.isSessionValid(anonymous.getIcsSession().getId().getValue()));
		assertFalse(anonymous.isInstitutionalUser());
		assertEquals(Arrays.asList(CredentialSource.IP), anonymous.getCredentialSource());

		UserSession university = session("127.0.0.5");
		assertTrue(university.isInstitutionalUser());
		assertEquals("2001", university.getInstitutionId());
		assertEquals("Loopback University", university.getInstitutionName());
		assertEquals("http://www.loopback.example.edu/logo.gif", university.getInstitutionLogoPath());
		assertEquals("http://resolver.loopback.example.edu/openurl", university.getOpenUrlInfo().getPrefix());
		assertFalse(university.isLoggedIn());

		authenticationService.authenticateReferer(anonymous, request("127.0.0.1", "http://library.example.org/find?q=x", null));
		assertEquals("Example Hospital", anonymous.getInstitutionName());
	}

	@Test
	public void loginFillsSessionSsoCookieJoinsOtherSessionLogoutEndsIt() throws Exception {
		UserSession session = session("127.0.0.5");
		HttpServletResponse response = mock(HttpServletResponse.class);
		authenticationService.authenticate(session, response, new UserCredentials("jsmith", "secret1"));
		assertTrue(session.isLoggedIn());
		assertEquals("1001", session.getUserId());
		assertEquals("jsmith", session.getUsername());
		assertEquals("Jane Smith", session.getName());
		assertEquals("jane.smith@example.org", session.getEmail());
		assertEquals("LP1 1AA", session.getPostCode());
		assertEquals("Loopback University", session.getInstitutionName());
		assertTrue(session.isInstitutionalAdministrator());
		String icsSessionId = session.getIcsSession().getId().getValue();
		Cookie sso = cookies(response).get(SsoCookieManager.SSO_COOKIE_NAME);
		assertEquals(icsSessionId, sso.getValue());
		assertNull(sso.getDomain());
		assertEquals("1001", cookies(response).get(Doc2DocCookieManager.DOC2DOC_COOKIE_NAME).getValue());

		UserSession otherApplication = new UserSession();
		authenticationService.checkAuthentication(otherApplication, request("127.0.0.1", null, icsSessionId), mock(HttpServletResponse.class));
		assertTrue(otherApplication.isLoggedIn());
		assertEquals("Jane Smith", otherApplication.getName());

		session.setLearningUser(true);
		session.setShibbolethUser(true);
		response = mock(HttpServletResponse.class);
		authenticationService.logout(session, response);
		assertEquals(0, cookies(response).get(SsoCookieManager.SSO_COOKIE_NAME).getMaxAge());
		assertFalse(authenticationService.isSessionValid(icsSessionId));
		// reset() leaves nothing of the previous user
		assertNull(session.getAddress1());
		assertNull(session.getTown());
		assertNull(session.getCounty());
		assertNull(session.getPostCode());
		assertFalse(session.isLearningUser());
		assertFalse(session.isShibbolethUser());
	}

	@Test
	public void wrongPasswordAndSecondPersonalLoginAreRefused() throws Exception {
		UserSession session = session("127.0.0.1");
		HttpServletResponse response = mock(HttpServletResponse.class);
		try {
			authenticationService.authenticate(session, response, new UserCredentials("jsmith", "wrong"));
			fail();
		} catch (InvalidCredentialsException e) {
			assertFalse(session.isLoggedIn());
			assertTrue(cookies(response).isEmpty());
		}
		authenticationService.authenticate(session, response, new UserCredentials("jsmith", "secret1"));
		try {
			authenticationService.authenticate(session, response, new UserCredentials("bjones", "secret2"));
			fail();
		} catch (MultipleLoginAttemptException e) {
			assertEquals("Jane Smith", session.getName());
		}
	}

	@Test
	public void accessPerUrlRule() throws Exception {
		UserSession anonymous = session("127.0.0.1");
		assertFalse(authorisationService.hasAccessToUrl(anonymous, PREMIUM));
		assertTrue(authorisationService.hasAccessToUrl(anonymous, "http://127.0.0.1/index.html"));
		assertTrue(authorisationService.hasAccessToUrl(session("127.0.0.5"), PREMIUM));
		UserSession hospital = session("127.0.1.9");
		assertFalse(authorisationService.hasAccessToUrl(hospital, PREMIUM));
		assertTrue(authorisationService.hasAccessToUrl(hospital, "http://127.0.0.1/journals/bmj.html"));
	}

	@Test
	public void expiredSessionIsRefusedAndReplaced() throws Exception {
		UserSession session = session("127.0.0.5");
		String expired = session.getIcsSession().getId().getValue();
		standIn.setSessionTimeoutMillis(0);
		try {
			assertFalse(authenticationService.isSessionValid(expired));
			authorisationService.hasAccessToUrl(session, PREMIUM);
			fail();
		} catch (SourceSystemException e) {
			assertTrue(e.getCause() instanceof InvalidSessionException);
		} finally {
			standIn.setSessionTimeoutMillis(60000);
		}
		UserSession next = new UserSession();
		authenticationService.checkAuthentication(next, request("127.0.0.5", null, expired), mock(HttpServletResponse.class));
		assertFalse(expired.equals(next.getIcsSession().getId().getValue()));
		assertTrue(next.isInstitutionalUser());
	}

	@Test
	public void applicationIdentityHelperGetsPersonalThenCorporate() throws Exception {
		final Identity[] passed = new Identity[2];
		IcsIdentityService service = new IcsIdentityService();
		service.setIcsApi(icsApi);
		service.setApplicationIdentityHelper(new ApplicationIdentityHelper() {
			public void populateIdentity(UserSession userSession, Identity personal, Identity corporate) {
				passed[0] = personal;
				passed[1] = corporate;
			}
		});
		UserSession session = new UserSession();
		session.setIcsSession(icsApi.createSession("jsmith", "secret1", "127.0.0.5", null));
		service.populateUserSession(session);
		assertEquals("1001", passed[0].getId().getValue());
		assertEquals("2001", passed[1].getId().getValue());
	}

	@Test
	public void exampleWebAppStartsIcsAndServices() throws Exception {
		IcsApi webAppIcs = ExampleWebApp.bean(IcsApi.class);
		Session session = webAppIcs.createSession(null, null, "127.0.0.5", null);
		assertEquals("Loopback University", webAppIcs.getPrimaryOrganisation(session).getPropertyValue("name"));
		assertTrue(ExampleWebApp.bean(AuthenticationService.class).isSessionValid(session.getId().getValue()));
	}
}
