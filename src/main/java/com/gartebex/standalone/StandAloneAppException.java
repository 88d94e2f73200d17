/*
 * Checked exception that the stand-alone app classes throw when required configuration is missing
 * or invalid; each constructor only passes its arguments to Exception.
 */
package com.gartebex.standalone;

public class StandAloneAppException extends Exception {
	private static final long serialVersionUID = -59884492598262758L;

	public StandAloneAppException() {
		super();
	}

	public StandAloneAppException(String message, Throwable cause) {
		super(message, cause);
	}

	public StandAloneAppException(String message) {
		super(message);
	}

	public StandAloneAppException(Throwable cause) {
		super(cause);
	}
}
