/*
 * A subtype of AuthenticationException, so handlers of that type catch it too, and its second
 * constructor keeps the underlying cause.
 */
package com.gartebex.auth.exception;

/**
 * The credentials given authenticate no one.
 */
public class InvalidCredentialsException extends AuthenticationException
{
	private static final long serialVersionUID = 5712860377160402165L;

	public InvalidCredentialsException()
	{
		super();
	}

	public InvalidCredentialsException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
