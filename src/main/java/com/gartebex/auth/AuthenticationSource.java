/*
 * Sources a session authenticated through; Athens login adds ATHENS.
 */
package com.gartebex.auth;

public enum AuthenticationSource {

	ICS,

	ATHENS,

	SHIBBOLETH;

}
