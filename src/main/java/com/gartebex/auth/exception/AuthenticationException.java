/*
 * Checked root of the authentication failures, whose four constructors pass a message, a cause or
 * both straight to Exception.
 */
package com.gartebex.auth.exception;

/**
 * Checked root of the authentication failures.
 */
public class AuthenticationException extends Exception
{
	private static final long serialVersionUID = -2281466392420471532L;

	public AuthenticationException()
	{
		super();
	}

	public AuthenticationException(String message)
	{
		super(message);
	}

	public AuthenticationException(Throwable cause)
	{
		super(cause);
	}

	public AuthenticationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
