/*
 * Authentication failure whose four constructors forward message and cause unchanged to
 * AuthenticationException. Code catching that superclass also catches it.
 */
package com.gartebex.auth.exception;

public class UserSessionIdentityException extends AuthenticationException
{
	private static final long serialVersionUID = 646749956689482984L;

	public UserSessionIdentityException() 
	{
		super();
	}

	public UserSessionIdentityException(String message) 
	{
		super(message);
	}

	public UserSessionIdentityException(Throwable cause) 
	{
		super(cause);
	}

	public UserSessionIdentityException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
