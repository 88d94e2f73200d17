/*
 * A separate checked subtype of MioPlayoutException that callers can catch on its own. Its four
 * constructors forward the message and cause unchanged.
 */
package com.gartebex.mioplayout.webservice;

public class MioPlayoutRemoteException extends MioPlayoutException {

	private static final long serialVersionUID = 1L;

	public MioPlayoutRemoteException() {
		super();
	}

	public MioPlayoutRemoteException(final String message) {
		super(message);
	}

	public MioPlayoutRemoteException(final Throwable cause) {
		super(cause);
	}

	public MioPlayoutRemoteException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
}
