package com.gartebex.ics.model;

import java.io.Serializable;

/**
 * A way an identity signs in to the ICS; blank username for those without one.
 */
public class Authentication implements Serializable {

	private static final long serialVersionUID = 4301882416250386547L;

	private String username;

	/**
	 * The username is null when the server sends none for this way of signing in.
	 */
	public Authentication(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
