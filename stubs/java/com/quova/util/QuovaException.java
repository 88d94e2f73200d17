// Stand-in for the Quova GeoDirectory client's exception: the client could not start or answer.
package com.quova.util;

public class QuovaException extends Exception {

	private static final long serialVersionUID = 1L;

	public QuovaException(String message) {
		super(message);
	}
}
