package com.gartebex.ics.net;

/**
 * The codes the ICS server answers each call with; every code but SUCCESS and
 * ATHENS_USER_SYNC_NO_INDIVIDUAL is an error.
 */
public enum ApiReturnCode {

	/**
	 * Parsed by name from the answer. A code missing here fails the call.
	 */
	SUCCESS,

	ERROR,

	INVALID_SESSION,

	MULTIPLE_IDENTITY,

	INDIVIDUAL_IDENTITY_IN_SESSION,

	ATHENS_USER_SYNC_NO_INDIVIDUAL;

}
