/*
 * Holds the username, password and client IP address that one request supplies, and judges only
 * whether the username and password are both present.
 */
package com.gartebex.auth;

import org.apache.commons.lang.StringUtils;

/**
 * The credentials a request carries: username and password, and the client's IP address.
 */
public class UserCredentials {

	private String username;
	private String password;
	private String ipAddress;

	public UserCredentials() {
	}

	public UserCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * True only when both are non-blank, so username "ann" with password " " gives false.
	 */
	public boolean hasUsernamePassword() {
		return StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password);
	}
}
