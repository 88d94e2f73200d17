/*
 * How credentials reached a session; ICS checks record IP and SSO.
 */
package com.gartebex.auth;

public enum CredentialSource {

	REMEMBERME, INDIVIDUAL, SSO, IP
}
