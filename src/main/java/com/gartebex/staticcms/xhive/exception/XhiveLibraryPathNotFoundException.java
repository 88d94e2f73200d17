/*
 * Checked exception for a library path that cannot be resolved. It adds no state and repeats the
 * four base constructors, so callers can catch this case apart from the other XhiveFileException
 * subclasses.
 */
package com.gartebex.staticcms.xhive.exception;

public class XhiveLibraryPathNotFoundException extends XhiveFileException {

	private static final long serialVersionUID = -3504352374951585650L;

	public XhiveLibraryPathNotFoundException() {
		super();
	}

	public XhiveLibraryPathNotFoundException(String message) {
		super(message);
	}

	public XhiveLibraryPathNotFoundException(Throwable cause) {
		super(cause);
	}

	public XhiveLibraryPathNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
