package com.gartebex.ics.model;

/**
 * Kinds of ICS identity.
 */
public enum IdentityType {

	/**
	 * IcsApi sends these names as the type parameter, so renaming one changes what the server
	 * receives.
	 */
	INDIVIDUAL,

	ORGANISATION;

}
