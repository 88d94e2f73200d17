/*
 * Subclass of AuthenticationException whose four constructors pass message and cause unchanged to
 * the superclass. Code that catches AuthenticationException, such as the cookie login in
 * AuthenticationInterceptor, also handles it.
 */
package com.gartebex.auth.exception;

/**
 * Thrown when an authentication source system fails.
 */
public class AuthenticationSourceSystemException extends AuthenticationException
{
	private static final long serialVersionUID = 4447136076981931058L;

	public AuthenticationSourceSystemException() {
		super();
	}

	public AuthenticationSourceSystemException(String message) {
		super(message);
	}

	public AuthenticationSourceSystemException(Throwable cause) {
		super(cause);
	}

	public AuthenticationSourceSystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
