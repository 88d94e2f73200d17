package com.gartebex.openurl.kev;

import java.io.UnsupportedEncodingException;

/**
 * Abstract class the defines how items are converted into the query string line of the URL
 */
public abstract class QueryStringComponent {

	/**
	 * Returns a string consisting of the metadata items of this context object in 
	 * the format key=value. Each key-value pair are separated by '&' chars. 
	 * <p>
	 * The UTF-8 encoding is used and if it is not supported the method 
	 * will throw a RuntimeException. For a less abrupt exception see {@link QueryStringComponent#toQueryString(String)}.
	 * <p>
	 * This method is a convenience method. For any doubt or problems please use 
	 * {@link QueryStringComponent#toQueryString(String)} and catch the exception.
	 * 
	 * @return A string representation of the metadata set in the object.
	 * 
	 * @throws RuntimeException Thrown if UTF-8 encoding is not supported by this version of Java.
	 */
	public String toQueryString() {
		try {
			return toQueryString("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// Unreachable on a conforming JVM, since every Java platform must support UTF-8.
			throw new RuntimeException("You appear to be using a rubbish JVM that doesn't support UTF-8 encoding. Please get a better one.");
		}
	}
	
	/**
	 * Returns a string consisting of the metadata items of this context object in 
	 * the format key=value. Each key-value pair are separated by '&' chars. 
	 * <p>
	 * The encoding to be used when encoding the string can be given as a parameter. If encoding is not 
	 * supported an exception will be thrown.
	 * <p>
	 * The UTF-8 encoding must be supported by all compliant JVMs. Thus as long as you have a
	 * compliant JVM this method is very unlikely to fail if UTF-8 is used. 
	 * <p>
	 * If you are certain an encoding method exists and simply don't want to catch yet another checked 
	 * exception, take a look at the method {@link KEV#toQueryString()} which uses the UTF-8 encoding
	 * method.
	 * 
	 * @throws UnsupportedEncodingException Thrown if the encoding isn't supported.
	 */
	public abstract String toQueryString(String encoding) throws UnsupportedEncodingException ;

}
