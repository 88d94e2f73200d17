package com.gartebex.auth.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides the page to redirect to for a given request.
 */
public interface ApplicationRedirectHelper
{
	/**
	 * Returns the page to redirect the current request to.
	 */
	public String getRedirectPage(HttpServletRequest req, 
			HttpServletResponse res);
}
