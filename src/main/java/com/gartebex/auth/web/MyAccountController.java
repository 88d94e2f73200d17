/*
 * Redirects to an account page chosen by servlet path. It appends query parameters for the
 * registration service, the page to return to and the locale, then marks the user session dirty.
 * urlMap must be injected, and the return page comes from the base class's getRedirectPage.
 */
package com.gartebex.auth.web;

import com.gartebex.auth.UserSession;
import com.gartebex.auth.exception.RegistrationException;
import com.gartebex.utils.UTF8Encoder;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;

public class MyAccountController extends CustomisableRedirectController {

	private Map<String, String> urlMap;

	private String defaultRegService = "unspecified";
	private String sourceAppName = "";

	@Autowired
	private UserSession userSession;

	@Override
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// work out which my account page they've tried to access and use the
		// servlet path to obtain either the my account url or the sign up url.
		String requiredService = request.getServletPath();

		// An exact servlet-path lookup comes first. Failing that, the first key contained in the
		// path wins, taken in the map's iteration order, so overlapping keys depend on the Map
		// implementation.
		String myAccountUrl = urlMap.get(requiredService);

		if (StringUtils.isBlank(myAccountUrl)) {

			Set<String> keys = urlMap.keySet();

			for (String key : keys) {
				if (requiredService.contains(key)) {
					myAccountUrl = urlMap.get(key);
					break;
				}
			}
		}

		// When no key matches, myAccountUrl is null, and the StringBuilder constructor throws
		// NullPointerException.
		StringBuilder targetUrl = new StringBuilder(myAccountUrl);

		String regService = request.getParameter("regService");

		// With no parameter, the configured default is used, "unspecified" unless it has been set
		// otherwise.
		if (StringUtils.isBlank(regService))
			regService = defaultRegService;

		String lastPage = getRedirectPage(request, response);

		// For example, a mapped ".../registration.html" becomes
		// ".../registration.html?regService=unspecified".
		if (myAccountUrl.endsWith("registration.html")) {

			// Reached only when defaultRegService is itself blank, since a blank parameter has
			// already been replaced.
			if (StringUtils.isBlank(regService))
				throw new RegistrationException("no regService parameter provided");

			targetUrl.append("?regService=").append(regService);
		}

		// Sign-up pages get the same regService plus accessCodeEnabled=true.
		if (myAccountUrl.endsWith("signup.html")) {

			if (StringUtils.isBlank(regService))
				throw new RegistrationException("no regService parameter provided");

			targetUrl.append("?regService=").append(regService)
					 .append("&accessCodeEnabled=true");
		}

		if (targetUrl.toString().contains("?")) {
			targetUrl.append("&fwdUrl=").append(UTF8Encoder.encodeUrl(lastPage));
		}
		else {
			targetUrl.append("?fwdUrl=" + UTF8Encoder.encodeUrl(lastPage));
		}

		String locale = request.getParameter("locale");

		if (!StringUtils.isBlank(locale)) {
			// The locale is appended exactly as given; unlike fwdUrl, it is not URL-encoded.
			targetUrl.append(targetUrl.toString().contains("?") ? "&" : "?").append("locale=").append(locale);
		}

		// mark the user session as dirty
		userSession.setDirty(true);

		return new ModelAndView("redirect:" + targetUrl.toString());

	}

	public void setUrlMap(Map<String, String> urlMap) {
		this.urlMap = urlMap;
	}

	public String getDefaultRegService() {
		return defaultRegService;
	}

	public void setDefaultRegService(String defaultRegService) {
		this.defaultRegService = defaultRegService;
	}

	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}

	public void setSourceAppName(String sourceAppName) {
		this.sourceAppName = sourceAppName;
	}

}
