package com.gartebex.athens;

/**
 * An Athens check that failed; the cause says why (AthensController looks at it).
 */
public class AthensException extends Exception {

	private static final long serialVersionUID = 2981165874201716653L;

	/**
	 * Callers tell an expired token from refused access by the cause's type.
	 */
	public AthensException(String message, Throwable cause) {
		super(message, cause);
	}
}
