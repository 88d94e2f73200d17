/*
 * Runs a two-step Shibboleth login on one URL. The first request redirects to the configured
 * Shibboleth URL with the session id, the default home page and this URL plus callback=true as
 * encoded query parameters. The callback request then fills the shared UserSession from the
 * identity service, marks it as a Shibboleth user and redirects to the last tracked page.
 */
package com.gartebex.auth.web;

import com.gartebex.auth.AuthenticationSource;
import com.gartebex.auth.IdentityService;
import com.gartebex.auth.UserSession;
import com.gartebex.utils.UTF8Encoder;
import com.gartebex.utils.web.NavigationTracker;
import com.gartebex.utils.web.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class ShibbolethController extends AbstractController {

	private NavigationTracker navigationTracker;
	private UserSession userSession;
	private String shibbolethUrl;
	private IdentityService identityService;

	@Override
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Only a callback parameter equal to "true", in any case, counts; anything else starts the
		// login redirect again.
		if (isProcessingShibbolethCallback(request)) {

			identityService.populateUserSession(userSession);
			userSession.setShibbolethUser(true);
			userSession.addAuthenticationSource(AuthenticationSource.SHIBBOLETH);
			return new ModelAndView("redirect:" + navigationTracker.getLastPage(request));
		}
		return new ModelAndView("redirect:" + getShibbolethServiceUrl(request, response));
	}

	private boolean isProcessingShibbolethCallback(HttpServletRequest request) {
		String callbackParam = request.getParameter("callback");
		return StringUtils.isNotBlank(callbackParam) && callbackParam.equalsIgnoreCase("true");
	}

	private String getShibbolethServiceUrl(HttpServletRequest request, HttpServletResponse response) {
		// Each value is URL-encoded separately so its own ? and & characters cannot split the
		// outer query string.
		String sessionId = UTF8Encoder.encodeUrl(userSession.getIcsSession().getId().toString());
		String homePageUrl = UTF8Encoder.encodeUrl(WebUtils.getServerPath(request)
				+ navigationTracker.getDefaultHomePage(request));
		String callBackUrl = UTF8Encoder.encodeUrl(request.getRequestURL() + "?callback=true");

		StringBuilder url = new StringBuilder(shibbolethUrl);
		url.append("?icsSessionId=");
		url.append(sessionId);
		url.append("&");
		url.append("bmjHomePageUrl=");
		url.append(homePageUrl);
		url.append("&");
		url.append("bmjCallbackUrl=");
		url.append(callBackUrl);

		return url.toString();
	}

	public void setNavigationTracker(NavigationTracker navigationTracker) {
		this.navigationTracker = navigationTracker;
	}

	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}

	public void setShibbolethUrl(String shibbolethUrl) {
		this.shibbolethUrl = shibbolethUrl;
	}

	public void setIdentityService(IdentityService identityService) {
		this.identityService = identityService;
	}
}
