/*
 * Decides whether a UserSession may open the given URL.
 */
package com.gartebex.auth;

public interface AuthorisationService {

	public boolean hasAccessToUrl(final UserSession session, final String url);

}
