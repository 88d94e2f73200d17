/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive.error;

public class XhiveException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public XhiveException(int errorCode, String message) {
		super(message + " (" + errorCode + ")");
		this.errorCode = errorCode;
	}

	public XhiveException(int errorCode, String message, Throwable cause) {
		this(errorCode, message);
		initCause(cause);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
