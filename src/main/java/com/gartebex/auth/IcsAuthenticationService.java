package com.gartebex.auth;

import com.gartebex.athens.AthensUserInfo;
import com.gartebex.auth.exception.AuthenticationException;
import com.gartebex.auth.exception.InvalidCredentialsException;
import com.gartebex.auth.exception.MultipleLoginAttemptException;
import com.gartebex.auth.exception.PersonalIdentityAlreadyInSessionException;
import com.gartebex.auth.exception.SourceSystemException;
import com.gartebex.auth.exception.UserSessionIdentityException;
import com.gartebex.auth.web.UserCredentialsHelper;
import com.gartebex.ics.IcsException;
import com.gartebex.ics.model.Identity;
import com.gartebex.ics.net.ApiReturnCode;
import com.gartebex.ics.net.IcsApi;
import com.gartebex.ics.net.IndividualIdentityInSessionException;
import com.gartebex.ics.net.MultipleIdentityException;
import com.gartebex.ics.net.Session;
import com.gartebex.ics.util.web.Doc2DocCookieManager;
import com.gartebex.ics.util.web.SsoCookieManager;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Authenticates against ICS and keeps the UserSession, the single sign-on cookie and the doc2doc
 * cookie in step with the bound ICS session.
 */
public class IcsAuthenticationService implements AuthenticationService {

	private static final Logger LOG = Logger.getLogger(IcsAuthenticationService.class);

	private IcsApi icsApi;

	private String ssoDomain;

	private IdentityService identityService;

	@Autowired
	private UserCredentialsHelper userCredentialsHelper;

	/**
	 * @see AuthenticationService#authenticate(UserSession, HttpServletResponse, com.gartebex.auth.UserCredentials)
	 */
	@Override
	public void authenticate(final UserSession userSession, final HttpServletResponse response, final UserCredentials userCredentials)
			throws AuthenticationException {

		String username = userCredentials.getUsername();
		String password = userCredentials.getPassword();

		// ICS can accept the call yet leave no individual identity in the session; that case
		// counts as wrong credentials.
		try {
			// not authenticated, go ahead and authenticate using the credentials entered
			icsApi.authenticate(userSession.getIcsSession(), username, password, null, null);
			// if the authentication completes, but there is not individual identity
			// in the ICS session, the credentials can be treated as incorrect
			Identity identity = icsApi.getIndividual(userSession.getIcsSession());
			if (identity == null) {
				throw new InvalidCredentialsException();
			}
		} catch (MultipleIdentityException mie) {
			throw new UserSessionIdentityException(buildSessionMessage(
					userSession.getIcsSession(), " - user [" + userCredentials.getUsername()
							+ "] has multiple individual identities"), mie);
		} catch (IndividualIdentityInSessionException iie) {
			throw new MultipleLoginAttemptException(buildSessionMessage(
					userSession.getIcsSession(), "Multiple personal login attempts"), iie);
		} catch (IcsException ie) {
			throw new SourceSystemException(buildSessionMessage(
					userSession.getIcsSession(), "Error authenticating user [" + username + "]"), ie);
		}

		// Identities are refreshed before cookies are set and the session is marked logged in. A
		// failure here leaves the user not logged in.
		populateIdentityProperties(userSession);

		setLoginCookies(userSession, response);
		userSession.setLoggedIn(true);
	}

	/**
	 * Both cookies carry the ICS session ID. A doc2doc failure is only logged so login still
	 * completes.
	 */
	private void setLoginCookies(UserSession userSession, HttpServletResponse response) {
		SsoCookieManager.setSingleSignonCookie(response, ssoDomain, userSession.getIcsSession().getId().getValue());
		try {
			Doc2DocCookieManager.setDoc2DocCookie(response, ssoDomain, userSession.getIcsSession().getId().getValue(), icsApi);
		} catch (Exception e) {
			LOG.error("Error creating doc2doc login cookie", e);
		}
	}

	@Override
	public void authenticateFromSessionId(final String sessionId, final UserSession userSession, final HttpServletResponse response) throws AuthenticationException {

		try {
			// Rebinds the user session to an existing ICS session ID. That session must already
			// hold an individual identity.
			Session session = icsApi.bindSession(sessionId);
			userSession.setIcsSession(session);
			Identity identity = icsApi.getIndividual(userSession.getIcsSession());

			if (identity == null) {
				throw new InvalidCredentialsException();
			}
		} catch (IcsException icse) {
			throw new SourceSystemException(buildSessionMessage(userSession.getIcsSession(), "Error authenticating session "), icse);
		}
		populateIdentityProperties(userSession);
		setLoginCookies(userSession, response);
		userSession.setLoggedIn(true);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * AuthenticationService#authenticateAthensUser(UserSession, HttpServletResponse, AthensUserInfo)
	 */
	@Override
	public void authenticateAthensUser(final UserSession userSession, final HttpServletResponse response, final AthensUserInfo athensUserInfo)
			throws AuthenticationException {

		try {
			// Without org IDs, ICS is never called.
			if (athensUserInfo.getAthensOrgIds() == null) {
				throw new SourceSystemException(buildSessionMessage(
						userSession.getIcsSession(),
						"Error occured while retrieving Athens organisation list for Athens user ["
								+ athensUserInfo.getGivenAthensUsername() + "]"));
			}
			// not authenticated using athens, go ahead and authenticate using the credentials entered
			icsApi.authenticate(
					userSession.getIcsSession(),
					athensUserInfo.getAthensUid(),
					new ArrayList<Integer>(athensUserInfo.getAthensOrgIds()));
		} catch (IcsException e) {
			// On failure, a session that already holds an individual is reported as a duplicate
			// personal login, not as bad credentials.
			if (hasIndividual(userSession.getIcsSession())) {
				throw new PersonalIdentityAlreadyInSessionException(e);
			}
			throw new InvalidCredentialsException(buildSessionMessage(userSession.getIcsSession(), "Error authenticating Athens ID ["
					+ athensUserInfo.getAthensUid() + "]"), e);
		}

		userSession.setAthensUserInfo(athensUserInfo);
		userSession.addAuthenticationSource(AuthenticationSource.ATHENS);

		populateIdentityProperties(userSession);

		// an athens user could have a corporate identity but no individual
		// if its only a corporate user, no need to complete the process of
		// raising to SSO level
		if (hasIndividual(userSession.getIcsSession())) {
			SsoCookieManager.setSingleSignonCookie(response, ssoDomain, userSession.getIcsSession().getId().getValue());
			try {
				Doc2DocCookieManager.setDoc2DocCookie(response, ssoDomain, userSession.getIcsSession().getId().getValue(), icsApi);
			} catch (Exception e) {
				LOG.error("Error creating doc2doc login cookie", e);
			}
			userSession.setLoggedIn(true);
		}
	}

	/**
	 * Cached lists are cleared before repopulating so stale identities do not survive. The dirty
	 * flag is cleared afterwards, so checkAuthentication does not refresh again.
	 */
	private void populateIdentityProperties(final UserSession userSession) {
		userSession.resetCachedIdentityLists();
		identityService.populateUserSession(userSession);
		userSession.setDirty(false);
	}

	/**
	 * @see AuthenticationService#logout(UserSession, HttpServletResponse)
	 */
	@Override
	public void logout(final UserSession userSession, final HttpServletResponse response) {

		String sessionId = null;
		if (userSession.getIcsSession() != null && userSession.getIcsSession().getId() != null) {
			sessionId = userSession.getIcsSession().getId().getValue();
		}

		if (sessionId == null) {
			// The "0" ID means cookie removal always gets a value, even with no ICS session.
			sessionId = "0";
		}

		SsoCookieManager.removeSigleSignonCookie(response, ssoDomain, sessionId);
		Doc2DocCookieManager.removeDoc2DocCookie(response, ssoDomain);
		// Termination errors are only logged, so the reset below always runs.
		terminateIcsSession(userSession);

		// make sure the user session is reset
		userSession.reset();
	}

	private void terminateIcsSession(UserSession userSession) {
		if (userSession.getIcsSession() != null) {
			try {
				userSession.getIcsSession().terminate();
			} catch (IcsException e) {
				LOG.error("Error terminating ICS session with ID=" + userSession.getIcsSession().getId().getValue(), e);
			}
		}
	}

	@Override
	public void terminateSession(final UserSession userSession) {
		try {
			LOG.debug("Terminating ICS session on request...");
			// Unlike logout, a failure here is thrown and the session is not reset. The session
			// must hold an ICS session.
			userSession.getIcsSession().terminate();
			userSession.reset();
		} catch (IcsException e) {
			throw new SourceSystemException("Error terminating ICS session", e);
		}
	}

	@Override
	public void checkAuthentication(final UserSession userSession, final HttpServletRequest request, final HttpServletResponse response)
			throws AuthenticationException {

		// Only acts when SSO is on and the cookie names a session other than the one held. A
		// cookie naming an invalid session starts a fresh anonymous session.
		String sessionId = SsoCookieManager.getSingleSignonCookieSessionId(request);

		if (isSSOEnabled(request)
				&& icsSessionAlreadyExists(sessionId, userSession)) {

			// A single sign-on cookie has been set, we need to log-in
			if (isSessionValid(sessionId)) {
				LOG.debug("SSO cookie set with sessionId=" + sessionId);
				// a valid session is present in the SSO cookie
				if (userSession.isLoggedIn()
						&& userSession.getIcsSession() != null) {
					// check if the current ICS session is different
					// from the one in the single sign on cookie
					String currentSessionId = userSession.getIcsSession().getId().getValue();

					if (!sessionId.equals(currentSessionId)) {
						// the request has a valid single sign on cookie,
						// but the ICS session held in the user session
						// bean is a different one, bind the user session
						// to the ICS session id held in cookie
						LOG.debug(new StringBuilder()
								.append("ICS Session ID=")
								.append(currentSessionId)
								.append(" is not the same as SSO cookie session ID, ")
								.append("logging in with SSO Session ID=")
								.append(sessionId)
								.toString());
						bindUserToCurrentSession(userSession, sessionId);
						userSession.addCredentialSource(CredentialSource.SSO);
					} else if (userSession.isDirty()) {
						// the user was logged in but the ICS session was marked as dirty
						// i.e. there were changes made to the underlying identities,
						// so re-populate the identity properties.
						LOG.debug("Forcing a Refresh of the ICS identities...");
						populateIdentityProperties(userSession);
						LOG.debug("Identity refresh done.");
					}
				} else {
					// the single sign on cookie is present, but the user session
					// bean has an icsSession = null. Bind the current ICS session
					// id held in the request to the user session bean
					LOG.debug("ICS Session is null, logging in with Session ID=" + sessionId);
					bindUserToCurrentSession(userSession, sessionId);
					userSession.addCredentialSource(CredentialSource.SSO);
				}
			} else {
				initialiseUserSession(userSession, request);
			}
		} else {
			LOG.debug("SSO cookie not set.");
		}

		// Makes sure the request always leaves with an ICS session, unless creating one throws.
		if (userSession.getIcsSession() == null) {
			// either the authentication was not successful,
			// or there was no SSO cookie set in the request.
			// set the anonymous credential source
			initialiseUserSession(userSession, request);
		}
	}

	@Override
	public void authenticateReferer(final UserSession session, final HttpServletRequest request) {

		String ipAddress = userCredentialsHelper.getIP(request);
		String referer = request.getHeader("Referer");

		LOG.info("Authenticating Referer - " + referer);

		try {
			// The referer is applied to the existing ICS session, and identities are then
			// refreshed to pick up anything it grants.
			icsApi.authenticate(session.getIcsSession(), null, null, null, referer);
			logICSinfo(session.getIcsSession(), ipAddress, referer);
		} catch (IcsException e) {
			throw new SourceSystemException("Error authenticating using new referer", e);
		}

		populateIdentityProperties(session);
	}

	@Override
	public ApiReturnCode syncAthensUser(final UserSession session) {
		// Returns null when ICS fails. Errors are logged, not thrown.
		ApiReturnCode code = null;
		try {
			code = identityService.syncAthensUser(session);
		} catch (MultipleIdentityException e) {
			LOG.error("MultipleIdentityException in IcsAuthenticationService#:syncAthensUser:", e);
		} catch (IcsException e) {
			LOG.error("IcsException in IcsAuthenticationService#:syncAthensUser:", e);
		}
		return code;
	}

	private boolean isSSOEnabled(final HttpServletRequest request) {
		String ssoParam = request.getParameter("sso");

		// SSO is on by default; only "sso=false" (any case) turns it off.
		boolean ssoEnabled = true;

		if (StringUtils.isNotBlank(ssoParam)
				&& ssoParam.equalsIgnoreCase("false")) {

			ssoEnabled = false;
		}
		return ssoEnabled;
	}

	@Override
	public boolean isSessionValid(final String sessionId) {
		// Any ICS error counts as an invalid session rather than being thrown.
		boolean validSession = false;

		try {

			long startTime = System.currentTimeMillis();
			validSession = icsApi.isSessionValid(sessionId);
			LOG.info("ICS TIMING: isSessionValid took " + (System.currentTimeMillis() - startTime) + "ms");

		} catch (IcsException e) {
			LOG.debug("Error checking ICS Session with ID="
					+ sessionId + " for validity.");
		}

		return validSession;
	}

	/**
	 * True if the SSO cookie carries a session ID and the user session bean
	 * either holds no ICS session or holds a different one.
	 */
	private boolean icsSessionAlreadyExists(final String sessionId, final UserSession userSession) {
		return sessionId != null
				&& (userSession.getIcsSession() == null || !sessionId.equals(userSession.getIcsSession().getId().getValue()));
	}

	private void initialiseUserSession(final UserSession userSession, final HttpServletRequest request) {
		String ipAddress = userCredentialsHelper.getIP(request);
		String referer = request.getHeader("Referer");

		LOG.debug("Initialising user session - IP address: " + ipAddress + " referer: " + referer);
		// no cookie or current session is invalid. Create a new ICS session
		// and populate user properties for the anonymous user (IPs), and store
		// the session ID in the user session bean.
		userSession.reset();

		try {
			Session icsSession = icsApi.createSession(null, null, ipAddress, referer);

			logICSinfo(icsSession, ipAddress, referer);

			userSession.setIcsSession(icsSession);
			userSession.addCredentialSource(CredentialSource.IP);
		} catch (IcsException e) {
			throw new SourceSystemException("Error creating new ICS session.", e);
		}

		populateIdentityProperties(userSession);
	}

	/**
	 * Costs an extra ICS call to count identities. Its IcsException goes to the caller's handler.
	 */
	private void logICSinfo(final Session icsSession, final String ipAddress, final String referer) throws IcsException {
		LOG.info("ICS NEW SESSION INFO: sessionid=" + icsSession.getId() + ",number-of-identities="
				+ icsApi.getIdentities(icsSession, true).size() + ",ip=" + ipAddress + ",referer=" + referer);
	}

	/**
	 * Bind the current ICS session held in the request to the user session bean.
	 * If the session passed in is not a valid one, do not do anything since the
	 * rest of the logic depends on the icsSession property in the user session
	 * being set until its proven to be valid session, in which case user tpoperties
	 * at login level have to be populated.
	 */
	private void bindUserToCurrentSession(final UserSession userSession, final String sessionId) {
		Session icsSession = null;
		try {
			// Validity is checked again just before binding. An invalid ID leaves the user session
			// untouched.
			if (icsApi.isSessionValid(sessionId)) {
				icsSession = icsApi.bindSession(sessionId);
			}
		} catch (IcsException e) {
			throw new SourceSystemException("Error binding session ID: " + sessionId + " to ICS Session.", e);
		}

		if (icsSession != null) {
			LOG.debug("ICS session bound.");
			// Only a session holding an individual identity counts as logged in; corporate-only
			// sessions bind without it.
			if (hasIndividual(icsSession)) {
				userSession.setLoggedIn(true);
			}
			userSession.setIcsSession(icsSession);
			// get a new properties object and populate it
			populateIdentityProperties(userSession);
		} else {
			LOG.debug("ICS Session with ID=" + sessionId + " is invalid.");
		}
	}

	/**
	 * Sometimes the users are given multiple personal identities (incorrectly)
	 * If this happens, the user is not considered logged in
	 *
	 * @param icsSession session to check for individual identity
	 * @return true if the session has a individual identity
	 * @throw SourceSystemException if there was an underlying error in trying access the session
	 */
	private boolean hasIndividual(final Session icsSession) {
		try {
			final Identity individual = icsApi.getIndividual(icsSession);
			return individual != null;
		} catch (MultipleIdentityException e) {
			// Multiple individuals count as none, so such a user is never treated as logged in.
			LOG.info(buildSessionMessage(icsSession, "User in session has multiple individual identities."));
		} catch (IcsException e) {
			throw new SourceSystemException(buildSessionMessage(icsSession, "Error while retrieveing individual."), e);
		}
		return false;
	}

	/**
	 * @param icsSession session object
	 * @param message tracking message made available to the method client to be added to exceptions thrown
	 * @return tracking message with current session information added
	 */
	private String buildSessionMessage(final Session icsSession, final String message) {
		if (icsSession == null) {
			return message + " - ICS session is null.";
		}

		String icsSessionId = null;
		if (icsSession.getId() != null) {
			icsSessionId = icsSession.getId().getValue();
		}

		return message + " - ICS session ID: " + icsSessionId;
	}

	/**
	 * @return the icsApi
	 */
	public IcsApi getIcsApi() {
		return icsApi;
	}

	/**
	 * @param icsApi the icsApi to set
	 */
	public void setIcsApi(final IcsApi icsApi) {
		this.icsApi = icsApi;
	}

	/**
	 * @return the ssoDomain
	 */
	public String getSsoDomain() {
		return ssoDomain;
	}

	/**
	 * @param ssoDomain the ssoDomain to set
	 */
	public void setSsoDomain(final String ssoDomain) {
		this.ssoDomain = ssoDomain;
	}

	/**
	 * @param identityService the identityService to set
	 */
	public void setIdentityService(final IdentityService identityService) {
		this.identityService = identityService;
	}

	/**
	 * @param userCredentialsHelper the userCredentialsHelper to set
	 */
	public void setUserCredentialsHelper(final UserCredentialsHelper userCredentialsHelper) {
		this.userCredentialsHelper = userCredentialsHelper;
	}

}
