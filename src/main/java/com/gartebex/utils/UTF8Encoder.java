/*
 * Static form encoding and decoding fixed to UTF-8, done through the java.net encoder classes.
 */
package com.gartebex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding and decoding in UTF-8.
 */
public class UTF8Encoder {

	private static final String UTF8 = "UTF-8";

	public static String encodeUrl(String value) {
		try {
			return URLEncoder.encode(value, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decodeUrl(String value) {
		try {
			return URLDecoder.decode(value, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
