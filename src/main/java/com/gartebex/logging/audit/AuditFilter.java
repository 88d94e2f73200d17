/*
 * Captures and logs what a request's response body contained, but only when the request carries a
 * non-blank value in the configured request parameter. In that case the response is wrapped so
 * that everything written also lands in an in-memory buffer. After the rest of the chain finishes,
 * the user value, request URI and captured body are written to a separate audit logger. init must
 * run before doFilter, because it sets both the logger and the parameter name; other requests pass
 * straight through.
 */
package com.gartebex.logging.audit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AuditFilter implements Filter {

	private static final String REQUEST_AUDITING = "REQUEST_AUDITING";

	private final Logger logger = Logger.getLogger(AuditFilter.class);
	
	private Logger auditLogger;
	private String auditRequestParameter;

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		String auditUser = request.getParameter(auditRequestParameter);
		// The request attribute marks a request as already audited, so the same request reaching
		// this filter again is not wrapped or logged twice.
		if( request.getAttribute(REQUEST_AUDITING)==null && !StringUtils.isBlank(auditUser)) {
			logger.debug("In AuditFilter, creating audit stream..");
			// indicate that this request is being audited
			request.setAttribute(REQUEST_AUDITING, true);
			// create a low level output stream so that we can intercept all of the response
			ByteArrayOutputStream auditStream = new ByteArrayOutputStream();
			ServletResponse auditedResponse = new TeeHttpServletResponse((HttpServletResponse)response, auditStream);
			logger.debug("Chaining using auditedResponse" );
			chain.doFilter(request, auditedResponse);
			logger.debug("Done chain, logging audit data:");
			// Flushing the wrapper pushes characters still held by the branch writer into
			// auditStream before it is read; otherwise text written through getWriter could be
			// missing from the log.
			auditedResponse.flushBuffer();
			// Carriage returns and line feeds in the user value become underscores, so the value
			// cannot split the audit entry into extra lines.
			auditLogger.info("AUDIT: \n" + StringUtils.replaceChars(auditUser, "\r\n", "__") + "\n"
							+ ((HttpServletRequest)request).getRequestURI() + "\n"
							+ auditStream.toString() );
		}
		else {
			logger.debug("Auditing not required.. pass through");
			chain.doFilter(request, response);
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		logger.debug("Initialising Audit Filter");
		String auditLoggerName = filterConfig.getInitParameter("auditLogger");
		if( auditLoggerName == null ) {
			auditLoggerName = "AUDIT_LOG";
		}
		auditLogger = Logger.getLogger(auditLoggerName); 
		auditRequestParameter = filterConfig.getInitParameter("auditRequestParameter");
		if( auditRequestParameter == null ) {
			auditRequestParameter = "audituser";
		}
	}

	public void destroy() {

	}

}
