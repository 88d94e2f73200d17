/*
 * Spring interceptor that runs around every request to keep the shared userSession authenticated
 * and to tag the response for logging. Unless the bypasser matches, preHandle first
 * re-authenticates on a new external referer or checks the existing authentication. If the session
 * is still not logged in, it tries credentials taken from the request, or validates an
 * icsSessionId parameter. An application cookie holding identity ids is added even for bypassed
 * requests. After completion, a terminate-session=true parameter ends the ICS session and
 * invalidates the HTTP session. Referers already seen are kept as a set in the HTTP session.
 */
package com.gartebex.auth.web;

import com.gartebex.auth.AuthenticationService;
import com.gartebex.auth.IdentityService;
import com.gartebex.auth.UserCredentials;
import com.gartebex.auth.UserSession;
import com.gartebex.auth.exception.AuthenticationException;
import com.gartebex.auth.exception.SessionExpiredException;
import com.gartebex.ics.model.Identity;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Interceptor for all requests. Checks the user's authentication and
 * re-authenticates on a new external referer.
 */
public class AuthenticationInterceptor extends HandlerInterceptorAdapter
{
	private static final Logger LOG = Logger.getLogger(AuthenticationInterceptor.class);
	/**
	 * Session attribute holding the set of external referers this HTTP session has already
	 * triggered re-authentication for.
	 */
	public static final String REFERERS = "REFERERS";
	/**
	 * Request parameter that is checked for validity only when the user is not logged in.
	 */
	public static final String ICS_SESSION_ID = "icsSessionId";
	
	/**
	 * setInternalRefererRegex recompiles pattern. Assigning this field directly after the first
	 * match leaves the cached pattern in use.
	 */
	public String internalRefererRegex = ".*\\.(bmj|bmjgroup)\\.(com|local).*";
	private AuthenticationService authenticationService;
	private IdentityService identityService;
	private UserCredentialsHelper userCredentialsHelper;
	private AuthenticationExceptionHandler authExceptionHandler;
	private LoginCookieManager loginCookieManager;
	private UserSession userSession;
	private Bypasser authBypasser;
	/**
	 * With primary_org, the cookie carries only the session's institution id. With multiple_org,
	 * it carries every loggable id, each followed by the delimiter.
	 */
	private LoggingCookieFormatType loggingCookieFormatType = LoggingCookieFormatType.primary_org;
	/**
	 * Compiled lazily from internalRefererRegex on first use, or immediately by the setter.
	 */
	private Pattern pattern;
	
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response,
			Object handler) throws Exception 
	{
		boolean success = true;
		// Bypassed requests skip every authentication step but still receive the application
		// cookie below.
		if(!shouldBypassAuthentication(request))
		{
			// The && short-circuits, so a referer is only recorded once an ICS session exists.
			// isNewReferer returns true for a given referer at most once per HTTP session.
			if(userSession.getIcsSession() != null && isNewReferer(request)){
				authenticationService.authenticateReferer(userSession, request);
			} else {
				authenticationService.checkAuthentication(userSession, request, response);
			}
			// Checked after either path, so request credentials are used only while the session is
			// still anonymous.
			if(!userSession.isLoggedIn()){
				success = authenticateUserUsingRequestCredentials(request, response);
			}		
		}
		// Runs whether or not authentication succeeded, but not when an exception escapes from the
		// steps above.
		addApplicationCookie(response);
		// Returning false makes Spring skip the handler, which happens only when the exception
		// handler chose to stop.
		return success;
	}
	
	private boolean authenticateUserUsingRequestCredentials(HttpServletRequest request, 
			HttpServletResponse response) throws Exception
	{
		boolean success = true;
		// Only check for login cookies / rest credentials if user is currently not 
		// logged in. 
		UserCredentials credentials = userCredentialsHelper.getUserCredentials(request);
		// Username and password take priority: when present, the icsSessionId parameter is
		// ignored.
		if(credentials.hasUsernamePassword())
		{
			try 
			{			
				LOG.debug("Attempting to log in using cookies/request params for user " + 
					credentials.getUsername());
				authenticationService.authenticate(userSession, response, credentials);
				LOG.debug("Cookie login succeeded for user " + credentials.getUsername() + ".");
			}
			catch (AuthenticationException e) 
			{
				// Failed login cookies are removed so they are not retried on the next request.
				// With no handler configured, success stays true and the request proceeds
				// anonymously.
				LOG.warn("Cookie login failed for username " + credentials.getUsername(), e);
				loginCookieManager.removeLoginCookies(response);
				if(authExceptionHandler != null)
				{
					success = authExceptionHandler.handleException(request, response, e);
				}
			}
		}
		else if(StringUtils.isNotBlank(request.getParameter(ICS_SESSION_ID)))
		{
			// NOTE, can only detect ICS session id supplied on request if user is not logged in. 
			if(!authenticationService.isSessionValid(request.getParameter(ICS_SESSION_ID)))
			{
				// Thrown rather than returned, so it propagates out of preHandle to Spring's
				// exception handling.
				throw new SessionExpiredException();
			}
		}
		return success;
	}
	
	private boolean isNewReferer(final HttpServletRequest request) throws Exception {
		boolean newReferer = false;
		final String referer = request.getHeader("Referer");
		if (StringUtils.isNotBlank(referer) && !isInternalReferer(referer)) {
			final HttpSession session = request.getSession(true);
			// The attribute must hold a HashSet, or this cast fails. The session is created here
			// if it does not exist yet.
			HashSet<String> referers = (HashSet<String>) session.getAttribute(REFERERS);
			if (referers == null) {
				referers = new HashSet<String>();
			}
			if (!referers.contains(referer)) {
				referers.add(referer);
				// Stored again after each add, which also saves a set created on this call.
				session.setAttribute(REFERERS, referers);
				newReferer = true;
			}
		}
		return newReferer;
	}
	
	private boolean shouldBypassAuthentication(HttpServletRequest request){
		return authBypasser != null && authBypasser.shouldBypass(request);
	}
	
	private boolean isInternalReferer(String referer){
		if(pattern == null) {
			pattern = Pattern.compile(internalRefererRegex);
		}
		Matcher matcher = pattern.matcher(referer);
		// matches() requires the whole referer to match the regex, not just a substring.
		return matcher.matches();
	}
	
	private void addApplicationCookie(HttpServletResponse response) {
		String identityId = "";
		// Institutional sessions log organisation ids. Every other session, including anonymous
		// ones, logs the user id.
		if(userSession.isInstitutionalUser()) {
			identityId = getOrganisationIdsForLogging();
		} else {
			identityId = getIndividualIdForLogging();
		}
		loginCookieManager.addApplicationCookie(response, identityId);
	}
	
	
	private String getIndividualIdForLogging() {
		String identityId = userSession.getUserId();
		// A blank id is returned unchanged, with no delimiter. For example, id 42 with delimiter
		// '|' under multiple_org gives "42|".
		if(StringUtils.isNotBlank(identityId) && loggingCookieFormatType.equals(LoggingCookieFormatType.multiple_org)){
			identityId = identityId + loginCookieManager.getLoginCookieIdDelimeter();
		}
		return identityId;
	}
	
	private String getOrganisationIdsForLogging() {
		StringBuilder orgIds = new StringBuilder();
		if(loggingCookieFormatType.equals(LoggingCookieFormatType.multiple_org)) {
			List<Identity> loggableIdentities = userSession.getLoggableIdentityList();
			// If the session has no loggable identities yet, identityService fills them in and the
			// list is read again. It may still be empty, which gives an empty string.
			if(loggableIdentities == null || loggableIdentities.isEmpty()) {
				identityService.populateLoggableIdentities(userSession);
				loggableIdentities = userSession.getLoggableIdentityList();
			}
			if(loggableIdentities != null && !loggableIdentities.isEmpty()) {
				for(Identity id : loggableIdentities) {
					orgIds.append(id.getId().getValue());
					// Every id is followed by the delimiter, so ids 7 and 9 with '|' give "7|9|".
					orgIds.append(loginCookieManager.getLoginCookieIdDelimeter());
				}
			}
		} else {
			
			// Under primary_org, a blank institution id yields an empty cookie value.
			if(StringUtils.isNotBlank(userSession.getInstitutionId())){
				orgIds.append(userSession.getInstitutionId());
			}
		}
		return orgIds.toString();
	}
	
	
	
	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception 
	{
		LOG.debug("In authentication interceptor: afterCompletion");
		String closeStr = request.getParameter("terminate-session");
		// Only the exact, case-sensitive value "true" terminates the session.
		if(closeStr != null && closeStr.equals("true"))
		{
			LOG.debug("Detected 'terminate session' request parameter..");
			// The ICS session is terminated before the HTTP session is invalidated.
			authenticationService.terminateSession(userSession);
			// getSession(false) avoids creating a new session just to invalidate it.
			HttpSession httpSession = request.getSession(false);
			if(httpSession != null)
			{
				httpSession.invalidate();
			}
		}
	}
	
	public void setAuthenticationService(AuthenticationService authenticationService) 
	{
		this.authenticationService = authenticationService;
	}

	public void setLoginCookieManager(LoginCookieManager loginCookieManager) 
	{
		this.loginCookieManager = loginCookieManager;
	}

	public void setUserSession(UserSession userSession) 
	{
		this.userSession = userSession;
	}

	public void setUserCredentialsHelper(UserCredentialsHelper userCredentialsHelper) 
	{
		this.userCredentialsHelper = userCredentialsHelper;
	}

	public void setAuthExceptionHandler(AuthenticationExceptionHandler authExceptionHandler) 
	{
		this.authExceptionHandler = authExceptionHandler;
	}
	
	public void setAuthBypasser(Bypasser authBypasser) 
	{
		this.authBypasser = authBypasser;
	}

	public void setIdentityService(IdentityService identityService) {
		this.identityService = identityService;
	}

	public void setLoggingCookieFormatType(LoggingCookieFormatType loggingCookieFormatType) {
		this.loggingCookieFormatType = loggingCookieFormatType;
	}

	public void setInternalRefererRegex(String internalRefererRegex) {
		this.internalRefererRegex = internalRefererRegex;
		pattern = Pattern.compile(internalRefererRegex);
	}

}
