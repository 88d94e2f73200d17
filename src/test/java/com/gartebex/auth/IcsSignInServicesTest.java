package com.gartebex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.gartebex.auth.exception.MultipleLoginAttemptException;
import com.gartebex.example.ExampleWebApp;
import com.gartebex.ics.model.Identity;
import com.gartebex.ics.net.IcsApi;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * What the sign-in services do that the HTTP tests (auth.web) do not reach: a second personal login in
 * one ICS session, what logout clears, and which identity the ApplicationIdentityHelper gets as personal
 * and which as corporate; on the example web app's services and ICS stand-in.
 */
public class IcsSignInServicesTest {

	@Test
	public void secondPersonalLoginIsRefusedAndLogoutLeavesNothingOfTheUser() throws Exception {
		AuthenticationService service = ExampleWebApp.bean(AuthenticationService.class);
		UserSession session = new UserSession();
		// Authentication works on an existing ICS session, so one is created first, as a first
		// page visit would do.
		session.setIcsSession(ExampleWebApp.bean(IcsApi.class).createSession(null, null, "127.0.0.5", null));
		MockHttpServletResponse response = new MockHttpServletResponse();
		service.authenticate(session, response, new UserCredentials("jsmith", "secret1"));
		try {
			service.authenticate(session, response, new UserCredentials("bjones", "secret2"));
			fail();
		} catch (MultipleLoginAttemptException e) {
			// The refused login must leave the first user in place.
			assertEquals("Jane Smith", session.getName());
		}
		// Town is checked before logout so that the nulls below show logout cleared it.
		assertEquals("Loopton", session.getTown());
		// The flags are set so the assertions below show that logout clears them.
		session.setLearningUser(true);
		session.setShibbolethUser(true);
		service.logout(session, response);
		// reset() leaves nothing of the previous user
		assertNull(session.getAddress1());
		assertNull(session.getTown());
		assertNull(session.getCounty());
		assertNull(session.getPostCode());
		assertFalse(session.isLearningUser());
		assertFalse(session.isShibbolethUser());
	}

	@Test
	public void applicationIdentityHelperGetsPersonalThenCorporate() throws Exception {
		// Holds the identities handed to the helper: index 0 personal, index 1 corporate.
		final Identity[] passed = new Identity[2];
		IcsApi icsApi = ExampleWebApp.bean(IcsApi.class);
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
		// 1001 is jsmith's personal id and 2001 Loopback University's, the same values
		// WebSignInTest finds in the doc2doc and exampleUser cookies.
		assertEquals("1001", passed[0].getId().getValue());
		assertEquals("2001", passed[1].getId().getValue());
	}
}
