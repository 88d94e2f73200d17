/*
 * Authentication failure with the usual four constructors, each forwarding message and cause to
 * AuthenticationException. Code catching that superclass also handles it.
 */
package com.gartebex.auth.exception;

public class MultipleLoginAttemptException extends AuthenticationException
{

	private static final long serialVersionUID = -4028739965057998915L;

	public MultipleLoginAttemptException()
	{
		super();
	}

	public MultipleLoginAttemptException(String message)
	{
		super(message);
	}

	public MultipleLoginAttemptException(Throwable cause)
	{
		super(cause);
	}

	public MultipleLoginAttemptException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
