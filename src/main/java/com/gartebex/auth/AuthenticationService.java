/*
 * Declares the login, logout and session-checking operations on a UserSession.
 * IcsAuthenticationService implements them against an ICS session: it sets single sign-on cookies
 * on the response after a successful login and resets the UserSession on logout.
 */
package com.gartebex.auth;

import com.gartebex.athens.AthensUserInfo;
import com.gartebex.auth.exception.AuthenticationException;
import com.gartebex.ics.net.ApiReturnCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AuthenticationService {

	public void authenticate(UserSession userSession, HttpServletResponse response, UserCredentials credentials) throws AuthenticationException;

	public void authenticateAthensUser(UserSession userSession, HttpServletResponse response, AthensUserInfo athensUserInfo)
		throws AuthenticationException;

	public void logout(UserSession userSession, HttpServletResponse response);

	public void terminateSession(UserSession userSession);

	public void checkAuthentication(final UserSession userSession, final HttpServletRequest request, final HttpServletResponse response) throws AuthenticationException;

	void authenticateReferer(final UserSession session, final HttpServletRequest request);

	/**
	 * The ICS implementation logs ICS errors and returns null instead of throwing.
	 */
	ApiReturnCode syncAthensUser(final UserSession session);

	/**
	 * The ICS implementation answers false when the validity check itself fails.
	 */
	public boolean isSessionValid(String sessionId);

	public void authenticateFromSessionId(String sessionId, UserSession session, HttpServletResponse response)
		throws AuthenticationException;

}
