package com.gartebex.utils.web;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public final class WebUtils 
{
	/**
	 * pass http request object to get server path base script
	 */
	public static String getServerPath(HttpServletRequest request)
	{
		// get the absolute URL, then put the context path in place of the request URI to get the base URL
		String absoluteURL = request.getRequestURL().toString();
		String path = request.getRequestURI();
		
		// If the URL ends in "/app/page.html" and the context path is "/app", that URI is cut off
		// and "/app" put back. The result is scheme, host and port plus "/app".
		return absoluteURL.substring(0, absoluteURL.length() - path.length()) + request.getContextPath();
	}		
	
	
		
	/**
	 * Use this for any special http request param that is responsible for telling 
	 * the service to return partial html pages instead of the default/normal whole 
	 * page html.
	 */
	public static boolean usingAjax(HttpServletRequest request, String ajaxIdentifier)
	{
		boolean usingAjax = false;

		String ajax = request.getParameter(ajaxIdentifier);
		// Only "true" in any case counts. A missing or other value means false.
		if (ajax != null && ajax.equalsIgnoreCase("true"))
		{
			usingAjax = true;
		}
		return usingAjax;
	}	
	
	
	public static String getRequestParameterValue(HttpServletRequest request, String parameterName, String defaultValue)
	{
		String parameterValue = request.getParameter(parameterName);
		
		// Both null and "" count as empty; a whitespace-only value is kept.
		if (StringUtils.isEmpty(parameterValue))
			// fall back to the default value when the parameter is missing or empty
			parameterValue = defaultValue;
		
		return parameterValue;		
	}	
}
