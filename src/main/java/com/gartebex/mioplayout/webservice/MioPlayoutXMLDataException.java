package com.gartebex.mioplayout.webservice;

/**
 * Thrown when XML data from MioPlayout cannot be parsed into the correct
 * format.
 */
public class MioPlayoutXMLDataException extends MioPlayoutException {

	private static final long serialVersionUID = 1L;

	public MioPlayoutXMLDataException() {
		super();
	}

	public MioPlayoutXMLDataException(String message) {
		super(message);
	}

	public MioPlayoutXMLDataException(Throwable cause) {
		super(cause);
	}

	public MioPlayoutXMLDataException(String message, Throwable cause) {
		super(message, cause);
	}

}
