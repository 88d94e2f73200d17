/*
 * Another checked subtype of MioPlayoutException for catching separately. Its four constructors
 * forward the message and cause unchanged.
 */
package com.gartebex.mioplayout.webservice;

public class MioPlayoutServiceException extends MioPlayoutException {

	private static final long serialVersionUID = 1L;

	public MioPlayoutServiceException() {
		super();
	}

	public MioPlayoutServiceException(final String message) {
		super(message);
	}

	public MioPlayoutServiceException(final Throwable cause) {
		super(cause);
	}

	public MioPlayoutServiceException(final String message,
			final Throwable cause) {
		super(message, cause);
	}

}
