package com.gartebex.ics.util.web;

import com.gartebex.ics.IcsException;
import com.gartebex.ics.model.Identity;
import com.gartebex.ics.net.IcsApi;

import javax.servlet.http.HttpServletResponse;

/**
 * The doc2doc cookie: names, on the SSO domain, the individual signed in to the ICS session, for
 * the doc2doc community site. A blank domain sets no domain.
 */
public class Doc2DocCookieManager {

	public static final String DOC2DOC_COOKIE_NAME = "doc2doc";

	/**
	 * Sets the cookie to the id of the session's individual; sets nothing when it has none.
	 */
	public static void setDoc2DocCookie(HttpServletResponse response, String domain, String sessionId, IcsApi icsApi) throws IcsException {
		// Binding first makes an invalid session id throw before any cookie is set.
		Identity individual = icsApi.getIndividual(icsApi.bindSession(sessionId));
		if (individual != null) {
			// Max age -1 makes a cookie that ends when the browser closes.
			response.addCookie(SsoCookieManager.createCookie(DOC2DOC_COOKIE_NAME, individual.getId().getValue(), domain, -1));
		}
	}

	public static void removeDoc2DocCookie(HttpServletResponse response, String domain) {
		// Max age 0 tells the browser to delete the cookie. The domain must match the one it was
		// set with, or the old cookie stays.
		response.addCookie(SsoCookieManager.createCookie(DOC2DOC_COOKIE_NAME, "", domain, 0));
	}
}
