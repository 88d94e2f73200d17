/*
 * Stands in for InvalidTokenException of the Athens client jar: the Athens token is unknown or expired.
 */
package net.athensams.client;

public class InvalidTokenException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidTokenException(String message) {
		super(message);
	}
}
