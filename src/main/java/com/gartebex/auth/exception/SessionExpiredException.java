package com.gartebex.auth.exception;

/**
 * Thrown when a page is refused to a request whose HTTP session is no longer valid.
 */
public class SessionExpiredException extends AuthorisationException
{
	private static final long serialVersionUID = -1585419436516300474L;

	/**
	 * Carries no message; the type alone tells an expired session from a missing login.
	 */
	public SessionExpiredException()
	{
		super();
	}
}
