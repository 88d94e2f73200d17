package com.gartebex.auth.exception;

/**
 * Thrown when a page is refused to a user who is neither logged in nor institutional.
 */
public class LoginRequiredException extends AuthorisationException
{
	private static final long serialVersionUID = 3466516468043203151L;

	/**
	 * Carries no message; the type alone tells callers to ask for login.
	 */
	public LoginRequiredException()
	{
		super();
	}
}
