package com.gartebex.openurl.kev;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A Term of metadata in Key Encoded Value (KEV) Format.
 * <p>
 * These consist of a key-value pair.
 */
public class KEV extends QueryStringComponent {
	
	/**
	 * The key in this metadata element. Keys in two KEV objects only match if the 
	 * string values they contain match exactly.
	 */
	private String key;
	
	/**
	 * The value in this metadata element. Values in two KEV objects only match if the 
	 * string values they contain match exactly.
	 */
	private String value;
	
	/**
	 * The fields are assigned before the null check, but the object is discarded when the check
	 * throws.
	 */
	public KEV(String key, String value) {
		this.key = key;
		this.value = value;
		if ((key == null) || (value == null)) throw new IllegalArgumentException("Key and value must not be null (key=" + key + ", value=" +
				value);
	}
	
	/**
	 * Compares the two metadata elements using the following equality condition:
	 * <ul>
	 *   <li>Two KEV objects are the same if their underlying key and value Strings are equal (using String.equals())
	 * </ul>
	 */
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj instanceof KEV) {
			KEV kev = (KEV) obj;
			// Safe to dereference both fields, since the constructor guarantees neither is null.
			equal = (kev.key.equals(key) && kev.value.equals(value));
		}
		return equal;
	}
	
	public int hashCode() {
		// Consistent with equals because equal key and value give an equal "key=value" string;
		// unequal pairs such as ("a=b","c") and ("a","b=c") may collide, which only costs hashing
		// efficiency.
		return toString().hashCode();
	}
	
	/**
	 * Returns the metadata item in the form key=value
	 */
	public String toString() {
		return key + "=" + value;
	}
	
	/* (non-Javadoc)
	 * @see com.gartebex.openurl.kev.QueryStringComponent#toQueryString(java.lang.String)
	 */
	@Override
	public String toQueryString(String encoding) throws UnsupportedEncodingException {
		// Only the value is URL-encoded; the key is emitted as is, so keys must already be valid
		// query characters.
		return key + "=" + URLEncoder.encode(value, encoding);
	}
	
	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
