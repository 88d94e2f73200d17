/*
 * Authorisation failure thrown by AuthorisationInterceptor when an institutional user whose
 * session has a subscription to the product is still refused the requested URL.
 */
package com.gartebex.auth.exception;

public class ContentNotIncludedInInstitutionalSubscriptionException extends AuthorisationException
{

	private static final long serialVersionUID = -1089220996909750818L;

	public ContentNotIncludedInInstitutionalSubscriptionException() 
	{
		super();
	}

	public ContentNotIncludedInInstitutionalSubscriptionException(String message) 
	{
		super(message);
	}

	public ContentNotIncludedInInstitutionalSubscriptionException(Throwable cause) 
	{
		super(cause);
	}

	public ContentNotIncludedInInstitutionalSubscriptionException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
