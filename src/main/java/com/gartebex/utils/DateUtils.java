package com.gartebex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtils {

	/**
	 * Formats a date with a {@link SimpleDateFormat} pattern; a null date gives null.
	 */
	public static String formatDate(Date date, String pattern) throws ParseException {
		if (date == null) {
			return null;
		}
		// A new SimpleDateFormat on each call, because that class is not thread-safe; the default
		// time zone and locale apply.
		return new SimpleDateFormat(pattern).format(date);
	}
}
