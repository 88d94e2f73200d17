package com.gartebex.lib.text;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;

/**************************************************************************
 * Used to format a millisecond duration into a 
 * human-readable string.
 * <p>
 * It does NOT conform to Java locales. 
 * <p>
 * It DOES support a single method to parse those strings back into a duration.
 */
public class DurationFormat {
	
/**
 * Precision at which to limit output to.
 */
	private static final byte PRECISION_UNSET       = 99;
	/**
	 * Higher numbers mean finer units; doFormat only emits a unit whose constant is not above the
	 * current precision, so PRECISION_UNSET (99) admits every unit.
	 */
	private static final byte PRECISION_SECOND      = 6;
	private static final byte PRECISION_MINUTE      = 5;
	private static final byte PRECISION_HOUR        = 4;
	private static final byte PRECISION_DAY         = 3;
	private static final byte PRECISION_WEEK        = 2;
	private static final byte PRECISION_YEAR        = 1;
	
/**
 * Constants - quantity of milliseconds in each component unit.
 */
	private static final long MILLIS_PER_SECOND     = 1000;
	private static final long MILLIS_PER_MINUTE     = 60 * MILLIS_PER_SECOND;
	private static final long MILLIS_PER_HOUR       = 60 * MILLIS_PER_MINUTE;
	private static final long MILLIS_PER_DAY        = 24 * MILLIS_PER_HOUR;
	private static final long MILLIS_PER_WEEK       = 7  * MILLIS_PER_DAY;
	/**
	 * A year is taken as 365.25 days, so 1 year is 8766 hours and a whole number of years never
	 * lines up with whole days.
	 */
	private static final long MILLIS_PER_YEAR       = 31557600000L;   // 365.25 days
	
/**
 * Constants - number of additional terms allowed after the first.
 */
	private static final byte NUM_TERMS = 2;
	
/**
 * Constant representing blank values.	
 */
	private static final String ZERO = "n/a";
	
/**
 * Singleton instance.
 */	
	private static DurationFormat instance = new DurationFormat();
	
/**
 * Get a singleton instance.
 */
	public static DurationFormat getInstance() {
		return instance;
	}

/**
 * Utility subroutine called by doFormat to add a single unit's output.
 * @param remainder the total remaining millis remaining to be represented
 * @param recursionsLeft the number of additional recursions permitted
 * @param precision the maximum precision to output to
 * @param toAppendTo the buffer to which the formatted result should be appended
 * @param millisPerUnit the number of millis in the unit being represented
 * @param singular the unit name to use if there is only one unit
 * @param plural the unit name to use if there are several units
 * @param precisionIfUnset the precision to use when no precision specified
 */	
	private static void doUnit(long remainder, int recursionsLeft, int precision, StringBuffer toAppendTo, long millisPerUnit, String singular, String plural, int precisionIfUnset) {
		doUnit(remainder,recursionsLeft,precision,toAppendTo,millisPerUnit,singular,plural,precisionIfUnset,precisionIfUnset,-1);
	}
		
/**
 * As above, but when no precision is specified, uses precisionIfUnsetLower if
 * the unit count is below precisionLimit, otherwise precisionIfUnsetHigher.
 */
	private static void doUnit(long remainder, int recursionsLeft, int precision, StringBuffer toAppendTo, long millisPerUnit, String singular, String plural, int precisionIfUnsetLower, int precisionIfUnsetHigher, int precisionLimit) {
		// Integer division truncates; e.g. 90061000 ms over MILLIS_PER_DAY gives 1, leaving
		// 3661000 ms for the finer terms.
		long units = remainder / millisPerUnit;
		remainder -= units * millisPerUnit;
		// A separator is only needed once an earlier term has been written into the same buffer.
		if (toAppendTo.length() != 0) toAppendTo.append(", ");
		toAppendTo.append(units);
		if (units == 1) toAppendTo.append(singular); else toAppendTo.append(plural);
		// The first unit emitted fixes the precision for the rest of the output; e.g. a year
		// limits later terms to days, so no hours or minutes follow a year.
		if (precision == PRECISION_UNSET)
			if (units < precisionLimit) { precision = precisionIfUnsetLower; } else { precision = precisionIfUnsetHigher; }
		// Each term uses one recursion; starting from NUM_TERMS (2) at most three terms are
		// printed.
		if (recursionsLeft > 0) doFormat(remainder,recursionsLeft-1,precision,toAppendTo);
	}
	
/**
 * Utility method called recursively to format the duration.
 * @param remainder the total remaining millis remaining to be represented
 * @param recursionsLeft the number of additional recursions permitted
 * @param precisionIfUnset the maximum precision to output to
 * @param toAppendTo the buffer to which the formatted result should be appended
 */
	private static void doFormat(long remainder, int recursionsLeft, int precisionIfUnset, StringBuffer toAppendTo) {
		// Units are tried from coarsest to finest, and only the first that fits is emitted per
		// call; a remainder under one second emits nothing.
		if (remainder >= MILLIS_PER_YEAR  && precisionIfUnset >= PRECISION_YEAR) {
			doUnit(remainder,recursionsLeft,precisionIfUnset,toAppendTo,MILLIS_PER_YEAR," year"," years",PRECISION_DAY);
		} else if (remainder >= MILLIS_PER_WEEK    && precisionIfUnset >= PRECISION_WEEK) {
			doUnit(remainder,recursionsLeft,precisionIfUnset,toAppendTo,MILLIS_PER_WEEK," week"," weeks",PRECISION_DAY);
		} else if (remainder >= MILLIS_PER_DAY     && precisionIfUnset >= PRECISION_DAY) {
			doUnit(remainder,recursionsLeft,precisionIfUnset,toAppendTo,MILLIS_PER_DAY," day"," days",PRECISION_HOUR);
		} else if (remainder >= MILLIS_PER_HOUR    && precisionIfUnset >= PRECISION_HOUR) {
			doUnit(remainder,recursionsLeft,precisionIfUnset,toAppendTo,MILLIS_PER_HOUR," hour"," hours",PRECISION_MINUTE);
		} else if (remainder >= MILLIS_PER_MINUTE  && precisionIfUnset >= PRECISION_MINUTE) {
			// The extra arguments let seconds follow minutes only when the minute count is below
			// 10.
			doUnit(remainder,recursionsLeft,precisionIfUnset,toAppendTo,MILLIS_PER_MINUTE," min"," mins",PRECISION_SECOND,PRECISION_MINUTE,10);
		} else if (remainder >= MILLIS_PER_SECOND  && precisionIfUnset >= PRECISION_SECOND) {
			doUnit(remainder,recursionsLeft,precisionIfUnset,toAppendTo,MILLIS_PER_SECOND," sec"," secs",PRECISION_SECOND);
		}
	}
	
/**
 * Produces a duration in words, as a StringBuffer.
 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		// Only Long is formatted; any other object yields null rather than appending anything.
		if (obj instanceof Long) {
			long millis = ((Long)obj).longValue();
			StringBuffer sb = new StringBuffer();
			doFormat(millis,NUM_TERMS,PRECISION_UNSET,sb);
			// An empty result (under one second, zero or negative) is shown as "n/a".
			if (sb.length() == 0) sb.append(ZERO);
			toAppendTo.append(sb);
			return toAppendTo;
		}
		return null;
	}
	
  public String format(long millis) {
  	return format(new Long(millis),new StringBuffer(),new FieldPosition(0)).toString();
  }

/**
 * Not implemented.
 */
	public Object parseObject(String source, ParsePosition pos) {		
		return null;
	}
	
/**
 * Reverses a duration in words, producing a long integer.
 */
	public long parse(String source) throws ParseException {
	  // Digits collect here until a unit letter consumes them; the buffer is reset after each
	  // unit.
	  StringBuffer sb   = new StringBuffer(source.length());
	  source = source.toLowerCase();
	  int years = 0, days = 0, hours = 0, minutes = 0, seconds = 0;
	  try {
  	  boolean isNewWord = true;
	  	for (int i=0; i < source.length(); i++) {
	  		char thisChar = source.charAt(i);
	  		// A digit also marks the next letter as the start of a word, so "3d" parses the same
	  		// as "3 d".
	  		if (Character.isDigit(thisChar)) {    // found a number               
	  			isNewWord = true;
	  			sb.append(thisChar);
	  		} else if (Character.isWhitespace(thisChar)) {   // found white space
	  			isNewWord = true;
	  		} else if (isNewWord && thisChar == 'd') {  // 'd' for days, must be a word
	  			// A unit letter with no preceding digits gives parseInt an empty string, which
	  			// throws NumberFormatException and so a ParseException.
	  			days += Integer.parseInt(sb.toString());
	  			sb    = new StringBuffer(source.length());
	  			isNewWord = false;
	  		} else if (isNewWord && thisChar == 'w') {  // 'w' for weeks, must be a word
	  			days += Integer.parseInt(sb.toString()) * 7;
	  			sb    = new StringBuffer(source.length());
	  			isNewWord = false;
	  		} else if (isNewWord && thisChar == 'm') {                       // must be a word starting with 'm'
	  	    minutes += Integer.parseInt(sb.toString());
	  	    sb    = new StringBuffer(source.length());
	  	    isNewWord = false;
	  		} else if (isNewWord && thisChar == 'h') {                       // must be a word starting with 'h'
	  		  hours += Integer.parseInt(sb.toString());
	  			sb    = new StringBuffer(source.length());
	  			isNewWord = false;
	  		} else if (isNewWord && thisChar == 'y') {  // 'y' for years, must be a word
	  			years += Integer.parseInt(sb.toString());
	  			sb    = new StringBuffer(source.length());
	  			isNewWord = false;
	  		} else if (isNewWord && thisChar == 's') {  // 's' for seconds, must be a word
	  			seconds += Integer.parseInt(sb.toString());
	  			sb    = new StringBuffer(source.length());
	  			isNewWord = false;
	  		} else {                             // any other character
	  		  isNewWord = false;
	  		}
	  	}
	  	// Trailing digits with no unit letter after them are dropped.
	  	return createDuration(years,days,hours,minutes,seconds);
	  } catch (NumberFormatException e) {
	  	throw new ParseException("Failed to parse duration '" + source + "'",0);
	  }
  }
	
/**
 * Helper, returns length in milliseconds.
 */
	protected static long createDuration(int years, int days, int hours, int mins, int secs) {
		// The int is widened to long before multiplying, so the product does not overflow int.
		long duration = years * MILLIS_PER_YEAR;
		duration += days  * MILLIS_PER_DAY;
		duration += hours * MILLIS_PER_HOUR;
		duration += mins  * MILLIS_PER_MINUTE;
		duration += secs  * MILLIS_PER_SECOND;
		return duration;
	}
}
