package com.gartebex.ics.net;

import com.gartebex.ics.IcsException;

/**
 * More than one identity answers where the ICS expects one (e.g. two individuals for a username).
 */
public class MultipleIdentityException extends IcsException {

	private static final long serialVersionUID = 1L;

	/**
	 * IcsApi throws this for the MULTIPLE_IDENTITY code, with the call's message.
	 */
	public MultipleIdentityException(String message) {
		super(message);
	}
}
