/*
 * Unchecked authorisation failure for ATHENS users. AthensController throws it when ATHENS reports
 * no resource access. AuthorisationInterceptor throws it for a denied session that is not logged
 * in but carries ATHENS info.
 */
package com.gartebex.auth.exception;

public class AthensUserInstitutionalSubscriptionRequiredException extends AuthorisationException
{

	private static final long serialVersionUID = 1664059012231610982L;;

	public AthensUserInstitutionalSubscriptionRequiredException() 
	{
		super();
	}

	public AthensUserInstitutionalSubscriptionRequiredException(String message) 
	{
		super(message);
	}

	public AthensUserInstitutionalSubscriptionRequiredException(Throwable cause) 
	{
		super(cause);
	}

	public AthensUserInstitutionalSubscriptionRequiredException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
