/*
 * Authentication failure whose four constructors each forward message and cause unchanged to
 * AuthenticationException. Code catching that superclass, such as AuthenticationInterceptor's
 * cookie login, also handles it.
 */
package com.gartebex.auth.exception;

public class PersonalIdentityAlreadyInSessionException extends AuthenticationException {

    private static final long serialVersionUID = 2130472199474141126L;
    
    public PersonalIdentityAlreadyInSessionException() 
    {
        super();
    }

    public PersonalIdentityAlreadyInSessionException(String message) 
    {
        super(message);
    }

    public PersonalIdentityAlreadyInSessionException(Throwable cause) 
    {
        super(cause);
    }

    public PersonalIdentityAlreadyInSessionException(String message, Throwable cause) 
    {
        super(message, cause);
    }

}
