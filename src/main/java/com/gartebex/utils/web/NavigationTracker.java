package com.gartebex.utils.web;

import com.gartebex.auth.web.Bypasser;
import com.gartebex.utils.UTF8Encoder;

import java.io.Serializable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Use this class to track the last page for various page actions, such as adding a new
 * record or editing an existing one, so you can define the page you want to go to next. 
 * You should use this class by setting the last page in the action before going to an edit 
 * page.
 */
public class NavigationTracker implements Serializable
{
	private static final long serialVersionUID = -7262824301889943663L;

	private static final String NAV_STACK = "NAV_STACK";

	private String defaultHomePage = "/welcome.html";

	private Bypasser navBypasser;
	
	
	/**
	 * Pops, so each stored page is returned only once. An empty stack yields the server path plus
	 * defaultHomePage.
	 */
	public String getLastPage (HttpServletRequest request)
	{
		String page = WebUtils.getServerPath(request) + defaultHomePage;

		// Creates a session if none exists yet.
		HttpSession session = request.getSession(true);

		NavigationStack navStack = getNavigationStack(session);

		if (!navStack.empty())
		{
			page = (String) navStack.pop();
		}

		// Stored again after the pop so session stores that only persist on setAttribute pick up
		// the change.
		session.setAttribute(NAV_STACK, navStack);

		return page;
	}

	public void setLastPage (HttpServletRequest request, String url, boolean force)
	{
		// With no bypasser the page is always pushed. Otherwise the bypasser can skip the push
		// unless force is set.
		if (navBypasser == null || ! navBypasser.shouldBypass(request) || force)
		{		
			HttpSession session = request.getSession(true);
			
			NavigationStack navStack = getNavigationStack(session);
	
			navStack.push(url);

			session.setAttribute(NAV_STACK, navStack);
		}		
	}

	public void setLastPage (HttpServletRequest request)
	{
		String url = request.getRequestURL().toString();
		// getRequestURL has no query string, so the parameters are rebuilt from the parameter map.
		// This also includes posted form fields, and each value is URL-encoded. Repeated values
		// repeat the key, e.g. "a=1&a=2".
		url = appendRequestFormParams(request, url);
		
		setLastPage(request, url, false);
	}

	private String appendRequestFormParams(HttpServletRequest request, String url)
	{
		Iterator it = request.getParameterMap().keySet().iterator();
		while (it.hasNext())
		{
			String param = (String) it.next();

			for (String value : request.getParameterValues(param))
			{
				// Checked per value so the first pair gets "?" and every later one "&".
				if (!url.contains("?"))
				{
					url += "?" + UTF8Encoder.encodeUrl(param);
				}
				else
				{
					url += "&" + UTF8Encoder.encodeUrl(param);
				}

				url += "=" + UTF8Encoder.encodeUrl(value);
			}
		}
		return url;
	}

	private NavigationStack getNavigationStack(HttpSession session)
	{
		// Created and stored lazily on first use in a session.
		NavigationStack navStack = (NavigationStack) session.getAttribute(NAV_STACK);
		if (navStack == null)
		{
			navStack = new NavigationStack();
			session.setAttribute(NAV_STACK, navStack);
		}
		return navStack;
	}

	public void setDefaultHomePage(String defaultHomePage)
	{
		// Appended directly to the server path or locale segment, so it should start with "/".
		this.defaultHomePage = defaultHomePage;
	}

	@Deprecated
	public String getDefaultHomePage()
	{
		// ignores the locale in the path; use getDefaultHomePage(HttpServletRequest) instead
		return defaultHomePage;
	}
	
	
	
	public String getDefaultHomePage(HttpServletRequest request)
	{
		if (useLocaleInPath)
		{
			String requestPath = request.getServletPath();
			// A leading "/" makes element 0 empty, so the default index 1 is the first path
			// segment. For example, "/en_US/newStudy.html" gives "/en_US/welcome.html".
			String [] requestParts = requestPath.split("[/]");
			// a path too short to hold the locale gets the home page without one
			if (requestParts.length <= localeLocationInUri)
				return defaultHomePage;
			// if each portal can have a different locale in the URL, then get it from the request object
			// example: /en_US/newStudy.html
			String localeName = requestParts[localeLocationInUri];
			
			return "/" + localeName + defaultHomePage;
		}
		
		return defaultHomePage;
	}

	
	
	public void setNavBypasser(Bypasser navBypasser)
	{
		this.navBypasser = navBypasser;
	}
	
	
	//	---------------------------------------------------------------------
	//	Internationalisation
	//	---------------------------------------------------------------------
	private boolean useLocaleInPath = false;
	private int localeLocationInUri = 1;
	
	
	public void setUseLocaleInPath(boolean useLocaleInPath)
	{
		this.useLocaleInPath = useLocaleInPath;
	}

	public void setLocaleLocationInUri(int localeLocationInUri)
	{
		this.localeLocationInUri = localeLocationInUri;
	}	
	
	
}
