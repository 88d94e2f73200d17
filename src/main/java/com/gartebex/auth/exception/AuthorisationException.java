/*
 * Unchecked base class for the subscription and content-access failures. AuthorisationInterceptor
 * throws its subclasses, and preHandle catches them as a plain Exception.
 */
package com.gartebex.auth.exception;

public class AuthorisationException extends RuntimeException 
{
	private static final long serialVersionUID = -4554452790764562260L;

	public AuthorisationException() 
	{
		super();
	}

	public AuthorisationException(String message) 
	{
		super(message);
	}

	public AuthorisationException(Throwable cause) 
	{
		super(cause);
	}

	public AuthorisationException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
