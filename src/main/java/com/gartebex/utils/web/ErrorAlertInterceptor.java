package com.gartebex.utils.web;

import com.gartebex.email.AdminEmailer;
import com.gartebex.email.EmailMessageHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * The purpose of this Http interceptor class is to log the exception and
 * notify the admin of any unexpected errors.
 */
public class ErrorAlertInterceptor extends HandlerInterceptorAdapter
{
	private static final Logger LOG = Logger.getLogger(ErrorAlertInterceptor.class);

	private AdminEmailer emailer;

	private EmailMessageHelper emailMessageHelper;

	private ArrayList <String> excludedExceptions; 
	
	private boolean isAlertSent = false;

	
	public void afterCompletion (HttpServletRequest request, HttpServletResponse response, Object handler, Exception exception) throws Exception 
	{	
		// Set by ErrorIdGeneratorInterceptor.preHandle. If that interceptor did not run, this is
		// null and the log line reads "ERROR REF NO - null".
		String errorReferenceNo = (String) request.getAttribute("errorReferenceNo");		
		
		// The handler's exception can be null here. In that case the one stored under the
		// "exception" request attribute is used, if there is one.
		if (exception == null)
			exception = (Exception) request.getAttribute("exception");
		
		if (exception != null)
		{
			logException(errorReferenceNo, exception);

			// excluded exceptions (e.g. user connection problems) don't bother the admin
			if (! isExcludedException(exception))
			{
				// send an email to the admin alerting that a problem has been 
				// experienced.
				sendEmailAlert(request, exception);
			}
		}		
	}

	private void sendEmailAlert(HttpServletRequest request, Exception exception)
	{
		String subject = emailMessageHelper.buildErrorMailSubject(request, exception);
		String msg = emailMessageHelper.buildErrorMailContent(request, exception);
		emailer.emailAdmin(subject, msg);
		// Never reset, so once one alert is sent this stays true for every later request this
		// instance handles.
		isAlertSent = true;
	}

	/*
	 * Log every exception, even if it is excluded from the email alerts
	 */
	private void logException(String errorReferenceNo, Exception exception)
	{
		LOG.error("ERROR REF NO - " + errorReferenceNo, exception);  		
	}
	
	private boolean isExcludedException(Exception exception)
	{
		// A null list excludes nothing, so every exception triggers an email.
		if (excludedExceptions == null)
			return false;
		
		for (String excludedException : excludedExceptions)
		{
			int depth = getDepth(excludedException, exception);
			// Any match counts, however far up the class hierarchy it was found.
			if (depth > -1)
				return true;
		}
		
		return false;		
	}
	
	private int getDepth(String exceptionMapping, Exception ex) 
	{
		return getDepth(exceptionMapping, ex.getClass(), 0);
	}	
	
	private int getDepth(String exceptionMapping, Class<?> exceptionClass, int depth) 
	{
		// Substring match on the fully qualified name of the class or any superclass. For example,
		// "Socket" matches java.net.SocketException and all its subclasses. The result is the
		// number of superclass steps taken.
		if (exceptionClass.getName().indexOf(exceptionMapping) != -1) 
			return depth;
		
		// Every exception class extends Throwable, so the walk stops here with -1 before reaching
		// Object.
		if (exceptionClass.equals(Throwable.class)) 			
			return -1;
		
		return getDepth(exceptionMapping, exceptionClass.getSuperclass(), depth + 1);
	}	
	
	
	/**
	 * @return whether an email alert has been sent
	 */
	public boolean isEmailAlertSent()
	{
		return isAlertSent;
	}

	public void setEmailMessageHelper(EmailMessageHelper emailMessageHelper)
	{
		this.emailMessageHelper = emailMessageHelper;
	}	

	/**
	 * Set the excluded exceptions. It must match the complete exception name 
	 * (e.g., 'java.net.SocketException', or a part of the name, e.g., 'Socket'.)
	 * This is so you can use the generic exception name (e.g. 'SQLException') or 
	 * the specific DB Vendor exception (e.g., 'PSQLException')
	 * @param excludedExceptions
	 */
	public void setExcludedExceptions(ArrayList<String> excludedExceptions)
	{
		this.excludedExceptions = excludedExceptions;
	}

	public void setEmailer(AdminEmailer emailer)
	{
		this.emailer = emailer;
	}	
}
