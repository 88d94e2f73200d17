/*
 * Thrown by AuthorisationInterceptor when an institutional user is refused a URL and the session
 * has no subscription to the product.
 */
package com.gartebex.auth.exception;

public class InstitutionalSubscriptionRequiredException extends AuthorisationException
{

	private static final long serialVersionUID = -1089220996909750818L;

	public InstitutionalSubscriptionRequiredException() 
	{
		super();
	}

	public InstitutionalSubscriptionRequiredException(String message) 
	{
		super(message);
	}

	public InstitutionalSubscriptionRequiredException(Throwable cause) 
	{
		super(cause);
	}

	public InstitutionalSubscriptionRequiredException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
