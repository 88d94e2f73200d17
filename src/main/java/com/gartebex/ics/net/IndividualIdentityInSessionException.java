package com.gartebex.ics.net;

import com.gartebex.ics.IcsException;

/**
 * The ICS session already holds another individual identity.
 */
public class IndividualIdentityInSessionException extends IcsException {

	private static final long serialVersionUID = 1L;

	/**
	 * IcsApi throws this for the INDIVIDUAL_IDENTITY_IN_SESSION code, with the call's message.
	 */
	public IndividualIdentityInSessionException(String message) {
		super(message);
	}
}
