/*
 * Thrown by AuthorisationInterceptor when a logged-in, non-institutional user with a product
 * subscription is still refused the requested URL.
 */
package com.gartebex.auth.exception;

public class ContentNotIncludedInSubscriptionException extends AuthorisationException
{

	private static final long serialVersionUID = -1089220996909750818L;

	public ContentNotIncludedInSubscriptionException() 
	{
		super();
	}

	public ContentNotIncludedInSubscriptionException(String message) 
	{
		super(message);
	}

	public ContentNotIncludedInSubscriptionException(Throwable cause) 
	{
		super(cause);
	}

	public ContentNotIncludedInSubscriptionException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
