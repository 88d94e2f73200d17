package com.gartebex.auth.exception;

/**
 * A my-account registration request that cannot be made, e.g. without a registration service.
 */
public class RegistrationException extends RuntimeException {

	private static final long serialVersionUID = -3514729405126631390L;

	/**
	 * Unchecked, so callers need not declare it. It takes a message only, with no cause.
	 */
	public RegistrationException(String message) {
		super(message);
	}
}
