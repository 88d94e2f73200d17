package com.gartebex.auth.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles an exception raised while authenticating a request. Returns whether
 * processing of the request should continue.
 */
public interface AuthenticationExceptionHandler
{
	/**
	 * Returning false ends processing of the request, so the handler must have written the
	 * response itself.
	 */
	public boolean handleException(HttpServletRequest req, HttpServletResponse res, 
			Exception e) throws Exception;
	
}
