/*
 * Stands in for NoResourceAccessException of the Athens client jar: the Athens user may use none of
 * the resources asked for.
 */
package net.athensams.client;

public class NoResourceAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoResourceAccessException(String message) {
		super(message);
	}
}
