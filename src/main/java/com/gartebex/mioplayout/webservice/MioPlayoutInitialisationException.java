/*
 * Subtype of MioPlayoutException, which extends Throwable and so is checked. Its four constructors
 * pass the message and cause to the parent unchanged.
 */
package com.gartebex.mioplayout.webservice;

public class MioPlayoutInitialisationException extends MioPlayoutException {

	private static final long serialVersionUID = 1L;

	public MioPlayoutInitialisationException() {
		super();
	}

	public MioPlayoutInitialisationException(final String message) {
		super(message);
	}

	public MioPlayoutInitialisationException(final Throwable cause) {
		super(cause);
	}

	public MioPlayoutInitialisationException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
