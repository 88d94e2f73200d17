/*
 * Handles a fwdUrl request parameter before the controller runs. Values that fail isLocalUrl are
 * dropped. An already authenticated user is redirected straight to the value. Otherwise the value
 * is stored as the last page through NavigationTracker for use after login. The session and
 * tracker come from autowiring or the setters.
 */
package com.gartebex.auth.web;

import com.gartebex.auth.UserSession;
import com.gartebex.utils.web.NavigationTracker;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class ForwardUrlInterceptor extends HandlerInterceptorAdapter {

	@Autowired
	private UserSession userSession;

	@Autowired
	private NavigationTracker navigationTracker;

	private static final Logger LOG = Logger.getLogger(ForwardUrlInterceptor.class);

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

		String fwdUrl = request.getParameter("fwdUrl");
		// Setting the value to null here means neither later branch sees a forward URL, so the
		// request proceeds as if none was given.
		if (StringUtils.isNotBlank(fwdUrl) && !isLocalUrl(request, fwdUrl)) {
			fwdUrl = null;
		}

		if (isUserAlreadyAuthenticated(userSession) && StringUtils.isNotBlank(fwdUrl)) {

			LOG.debug("User already authenticated and fwdUrl is not null");

			response.sendRedirect(fwdUrl);
			// Returning false stops the handler chain, because the response has already been
			// committed as a redirect.
			return false;

		} else if (StringUtils.isNotBlank(fwdUrl)) {

			LOG.debug("fwdUrl is not null - Storing this so that can redirect to it after login");
			// Processing continues after the value is stored, so the requested page, typically the
			// login form, still renders.
			navigationTracker.setLastPage(request, fwdUrl, true);

		}

		return true;

	}

	public boolean isUserAlreadyAuthenticated(UserSession userSession) {

		// A user counts as authenticated only with a non-null ICS session and either a logged-in
		// or an institutional user.
		if (userSession.getIcsSession() != null && (userSession.isLoggedIn() || userSession.isInstitutionalUser())) {
			return true;
		}

		return false;

	}

	/**
	 * True for a path, or an absolute URL naming the request's host: fwdUrl never leads to another site.
	 */
	private boolean isLocalUrl(HttpServletRequest request, String url) {
		try {
			URI uri = new URI(url);
			// "/journal/a" has no authority and no scheme, so it gives true. "javascript:x" has a
			// scheme but no authority, so it gives false. "//other.host/a" has an authority, so
			// its host is compared with the server name, case-insensitively.
			return uri.getAuthority() == null ? uri.getScheme() == null : request.getServerName().equalsIgnoreCase(uri.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}

	public void setNavigationTracker(NavigationTracker navigationTracker) {
		this.navigationTracker = navigationTracker;
	}

}
