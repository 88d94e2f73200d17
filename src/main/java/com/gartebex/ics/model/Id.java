package com.gartebex.ics.model;

import java.io.Serializable;

/**
 * Identifier of an ICS identity or session; prints as its value.
 */
public class Id implements Serializable {

	private static final long serialVersionUID = -1862440373361960542L;

	private String value;

	public Id(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Prints the bare value, so an Id can be joined straight into messages.
	 */
	@Override
	public String toString() {
		return value;
	}
}
