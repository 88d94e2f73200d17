package com.gartebex.ics;

/**
 * Failure reported by the ICS identity server, or of the call to it.
 */
public class IcsException extends Exception {

	private static final long serialVersionUID = 2593172455410637046L;

	public IcsException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, such as the IOException of a failed call.
	 */
	public IcsException(String message, Throwable cause) {
		super(message, cause);
	}
}
