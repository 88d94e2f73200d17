/*
 * Common checked base for the xhive file errors; its four constructors pass the message and the
 * cause straight on to Exception.
 */
package com.gartebex.staticcms.xhive.exception;

public class XhiveFileException extends Exception {

	private static final long serialVersionUID = -4203296974319760280L;

	public XhiveFileException() {
		super();
	}

	public XhiveFileException(String message) {
		super(message);
	}

	public XhiveFileException(Throwable cause) {
		super(cause);
	}

	public XhiveFileException(String message, Throwable cause) {
		super(message, cause);
	}

}
