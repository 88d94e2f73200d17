package com.gartebex.ics.net;

import com.gartebex.ics.IcsException;

/**
 * The ICS session is unknown, ended or expired.
 */
public class InvalidSessionException extends IcsException {

	private static final long serialVersionUID = 1L;

	/**
	 * IcsApi throws this for the INVALID_SESSION code, with the call's message.
	 */
	public InvalidSessionException(String message) {
		super(message);
	}
}
