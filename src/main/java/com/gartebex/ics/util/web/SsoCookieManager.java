package com.gartebex.ics.util.web;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * The single sign-on cookie: carries the ICS session id on the SSO domain, so the applications
 * of that domain share one ICS session. A blank domain (as on localhost) sets no domain.
 */
public class SsoCookieManager {

	public static final String SSO_COOKIE_NAME = "icsSsoSessionId";

	public static void setSingleSignonCookie(HttpServletResponse response, String domain, String sessionId) {
		response.addCookie(createCookie(SSO_COOKIE_NAME, sessionId, domain, -1));
	}

	/**
	 * Max age 0 deletes the cookie. The value sent does not matter for the deletion.
	 */
	public static void removeSigleSignonCookie(HttpServletResponse response, String domain, String sessionId) {
		response.addCookie(createCookie(SSO_COOKIE_NAME, sessionId, domain, 0));
	}

	/**
	 * @return the ICS session id of the request's single sign-on cookie, null if none
	 */
	public static String getSingleSignonCookieSessionId(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// A blank value counts as no cookie, and the first non-blank match wins.
				if (SSO_COOKIE_NAME.equals(cookie.getName()) && StringUtils.isNotBlank(cookie.getValue())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	static Cookie createCookie(String name, String value, String domain, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		// Without a domain, the cookie belongs to the host alone, as on localhost.
		if (StringUtils.isNotBlank(domain)) {
			cookie.setDomain(domain);
		}
		// Path "/" lets every application on the host see the cookie, and lets removal reach the
		// same cookie.
		cookie.setPath("/");
		cookie.setMaxAge(maxAge);
		return cookie;
	}
}
