/*
 * Thrown by AuthorisationInterceptor when a logged-in, non-institutional user is refused a URL and
 * the session has no product subscription.
 */
package com.gartebex.auth.exception;

public class SubscriptionRequiredException extends AuthorisationException
{

	private static final long serialVersionUID = -4338687772779293044L;

	public SubscriptionRequiredException() 
	{
		super();
	}

	public SubscriptionRequiredException(String message) 
	{
		super(message);
	}

	public SubscriptionRequiredException(Throwable cause) 
	{
		super(cause);
	}

	public SubscriptionRequiredException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
