package com.gartebex.mioplayout.webservice;

/**
 * Thrown by the MioPlayoutServiceImpl when the response from the MioPlayout
 * Web Service is not in the correct format.
 */
public class MioPlayoutServiceResponseException extends
		MioPlayoutServiceException {

	private static final long serialVersionUID = 1L;

	public MioPlayoutServiceResponseException() {
		super();
	}

	public MioPlayoutServiceResponseException(String message) {
		super(message);
	}

	public MioPlayoutServiceResponseException(Throwable cause) {
		super(cause);
	}

	public MioPlayoutServiceResponseException(String message, Throwable cause) {
		super(message, cause);
	}

}
