package com.gartebex.jsp.tags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Base of the simple tags that build links into the web application.
 */
public abstract class BaseSimpleApplicationTag extends SimpleTagSupport {

	/**
	 * @return the context path of the current request, "" for the root application
	 */
	protected String getContextPath() {
		// In a JSP page the JspContext is a PageContext over an HTTP request, which makes these
		// casts hold.
		return ((HttpServletRequest) ((PageContext) getJspContext()).getRequest()).getContextPath();
	}
}
