package com.gartebex.auth.web;

import com.gartebex.auth.UserSession;
import com.gartebex.auth.exception.AuthorisationException;

/**
 * Like an AuthorisationService, but operates on an application level
 * rather than on a content level.
 */
public interface ApplicationAuthorisationRequestHandler
{
	/**
	 * Runs after the content-level check passes; signals refusal by throwing
	 * AuthorisationException for the given URL.
	 */
	public void handleAuthorisationRequest(UserSession session, String url) 
	throws AuthorisationException;
}
