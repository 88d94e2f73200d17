package com.gartebex.lib;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class StringUtils {

	private static final Logger logger = Logger.getLogger(StringUtils.class);

	/**
	 * Default behaviour - may contain tags already
	 */
	public static final int FLAGS_MAY_CONTAIN_FLAGS_ALREADY = 0x01;

	/**
	 * Every ' ' becomes &nbsp;
	 */
	public static final int FLAGS_EXPAND_SPACES = 0x02;

	/**
	 * Return "&nbsp;" for empty string instead
	 */
	public static final int FLAGS_FORCE_NBSP = 0x04;

	/**
	 * Newline is \n not <br>
	 */
	public static final int FLAGS_NEWLINE_NOT_BR = 0x08;

	/**
	 * Latin-1 (ISO-8859-1) entities
	 */
	private static String[] trt = new String[256];

	// we only want to check for SSL support once
	private static boolean sslConfigured = false;
	private static boolean sslUnsupported;

	static {
		// Control codes below 32 become a space unless reassigned below.
		for (int i = 0; i < 32; i++)
			trt[i] = " ";

		for (int i = 32; i < 127; i++)
			trt[i] = String.valueOf((char) i).intern();

		// Codes 127-255 start as "?". The assignments below replace 160-255 with named entities,
		// so they must stay after this loop, leaving only 127-159 as "?".
		for (int i = 127; i < 256; i++)
			trt[i] = "?";

		trt['\t'] = " ";
		trt['\n'] = "<br>";

		// Carriage return and ctrl-Z are dropped, so a CRLF pair yields a single "<br>".
		trt['\r'] = "";
		trt[26] = ""; // ctrl-Z

		// Among ASCII chars only these four are escaped; the apostrophe passes through unchanged.
		trt['&'] = "&amp;";
		trt['\"'] = "&quot;";
		trt['<'] = "&lt;";
		trt['>'] = "&gt;";

		trt[160] = "&nbsp;";
		trt[161] = "&iexcl;";
		trt[162] = "&cent;";
		trt[163] = "&pound;";
		trt[164] = "&curren;";
		trt[165] = "&yen;";
		trt[166] = "&brvbar;";
		trt[167] = "&sect;";
		trt[168] = "&uml;";
		trt[169] = "&copy;";
		trt[170] = "&ordf;";
		trt[171] = "&laquo;";
		trt[172] = "&not;";
		trt[173] = "&shy;";
		trt[174] = "&reg;";
		trt[175] = "&macr;";
		trt[176] = "&deg;";
		trt[177] = "&plusmn;";
		trt[178] = "&sup2;";
		trt[179] = "&sup3;";
		trt[180] = "&acute;";
		trt[181] = "&micro;";
		trt[182] = "&para;";
		trt[183] = "&middot;";
		trt[184] = "&cedil;";
		trt[185] = "&sup1;";
		trt[186] = "&ordm;";
		trt[187] = "&raquo;";
		trt[188] = "&frac14;";
		trt[189] = "&frac12;";
		trt[190] = "&frac34;";
		trt[191] = "&iquest;";
		trt[192] = "&Agrave;";
		trt[193] = "&Aacute;";
		trt[194] = "&Acirc;";
		trt[195] = "&Atilde;";
		trt[196] = "&Auml;";
		trt[197] = "&Aring;";
		trt[198] = "&AElig;";
		trt[199] = "&Ccedil;";
		trt[200] = "&Egrave;";
		trt[201] = "&Eacute;";
		trt[202] = "&Ecirc;";
		trt[203] = "&Euml;";
		trt[204] = "&Igrave;";
		trt[205] = "&Iacute;";
		trt[206] = "&Icirc;";
		trt[207] = "&Iuml;";
		trt[208] = "&ETH;";
		trt[209] = "&Ntilde;";
		trt[210] = "&Ograve;";
		trt[211] = "&Oacute;";
		trt[212] = "&Ocirc;";
		trt[213] = "&Otilde;";
		trt[214] = "&Ouml;";
		trt[215] = "&times;";
		trt[216] = "&Oslash;";
		trt[217] = "&Ugrave;";
		trt[218] = "&Uacute;";
		trt[219] = "&Ucirc;";
		trt[220] = "&Uuml;";
		trt[221] = "&Yacute;";
		trt[222] = "&THORN;";
		trt[223] = "&szlig;";
		trt[224] = "&agrave;";
		trt[225] = "&aacute;";
		trt[226] = "&acirc;";
		trt[227] = "&atilde;";
		trt[228] = "&auml;";
		trt[229] = "&aring;";
		trt[230] = "&aelig;";
		trt[231] = "&ccedil;";
		trt[232] = "&egrave;";
		trt[233] = "&eacute;";
		trt[234] = "&ecirc;";
		trt[235] = "&euml;";
		trt[236] = "&igrave;";
		trt[237] = "&iacute;";
		trt[238] = "&icirc;";
		trt[239] = "&iuml;";
		trt[240] = "&eth;";
		trt[241] = "&ntilde;";
		trt[242] = "&ograve;";
		trt[243] = "&oacute;";
		trt[244] = "&ocirc;";
		trt[245] = "&otilde;";
		trt[246] = "&ouml;";
		trt[247] = "&divide;";
		trt[248] = "&oslash;";
		trt[249] = "&ugrave;";
		trt[250] = "&uacute;";
		trt[251] = "&ucirc;";
		trt[252] = "&uuml;";
		trt[253] = "&yacute;";
		trt[254] = "&thorn;";
		trt[255] = "&yuml;";
	}

	/**
	 * All HTML-unsafe chars become safe entityreferences.
	 *
	 * @param raw plain-text
	 * @return safe string
	 */
	@Deprecated
	public static String escapeHtml(String raw) {
		return escapeHtml(raw, FLAGS_MAY_CONTAIN_FLAGS_ALREADY);
	}

	/**
	 * All HTML-unsafe chars become safe entityreferences.
	 *
	 * @param raw   plain-text
	 * @param flags
	 * 
	 * @return safe string
	 */
	@Deprecated
	public static String escapeHtml(String raw, int flags) {
		boolean mayContainTagsAlready = (flags & FLAGS_MAY_CONTAIN_FLAGS_ALREADY) == FLAGS_MAY_CONTAIN_FLAGS_ALREADY;
		boolean expandSpaces = (flags & FLAGS_EXPAND_SPACES) == FLAGS_EXPAND_SPACES;
		boolean forceNbsp = (flags & FLAGS_FORCE_NBSP) == FLAGS_FORCE_NBSP;
		boolean newlineNotBr = (flags & FLAGS_NEWLINE_NOT_BR) == FLAGS_NEWLINE_NOT_BR;

		if (raw == null)
			raw = "";

		// Initial capacity is 120% of the input, e.g. 50 chars reserves 60; the buffer grows past
		// that if entities need more.
		StringBuffer cooked = new StringBuffer(raw.length() * 120 / 100);

		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c < '\u0100') {
				switch (c) {
				case ' ':
					if (expandSpaces)
						cooked.append("&nbsp;");
					else
						cooked.append(' ');
					break;
				case '&':
					// With the default flag, an '&' followed by any non-space char is copied raw
					// so existing entities survive: "&lt;" stays "&lt;", while "a & b" and a
					// trailing "&" become "&amp;".
					if (mayContainTagsAlready
							&& (i + 1) < raw.length()
							&& raw.charAt(i + 1) != ' ') {
						cooked.append('&');
					} else {
						cooked.append(trt[c]);
					}
					break;
				case '\n':
					if (newlineNotBr)
						cooked.append('\n');
					else
						cooked.append(trt['\n']);
					break;
				default:
					cooked.append(trt[c]);
					break;
				}
			} else {
				// Chars above 255 become decimal references, e.g. char 8364 becomes "&#8364;".
				cooked.append("&#");
				cooked.append(Integer.toString(c));
				cooked.append(';');
			}
		}
		// With this flag an empty result becomes "&nbsp;". That covers null input and input
		// holding only dropped chars.
		if (forceNbsp && cooked.length() == 0)
			return "&nbsp;";
		else
			return cooked.toString();
	}

	/**
	 * Replace all URLs with links to the URLs
	 *
	 * @param raw string to search
	 * @return HTML with URLs tagged
	 */
	@Deprecated
	public static String tagLinks(String raw) {
		return raw.replaceAll(
				"(http://)([^\\s]*)",
				"<a href=\"$1$2\" target=\"_blank\">$1$2</a>");
	}

	/**
	 * Truncate string, breaking at whitespace following length limit.
	 *
	 * @param string string
	 * @param length max length
	 * @return truncated string
	 */
	@Deprecated
	public static final String truncateNicely(String string,
			int length) {
		if (length >= string.length()) {
			return string;
		} else if (3 >= length) {
			// For a length of 3 or less only dots fit, e.g. length 2 gives "..".
			StringBuffer sb = new StringBuffer(length);

			for (int i = 0; i < length; i++) {
				sb.append('.');
			}

			return sb.toString();
		} else {
			StringBuffer sb = new StringBuffer(length);
			// The returned offset is not used here. The text gets at most length - 3 chars, e.g.
			// "hello world foo" with length 10 gives "hello...", and "abcdefghij" with length 6
			// gives "abc...".
			getIndexOfBreak(sb, string, 0, length - 3, true);
			sb.append("...");
			return sb.toString();
		}
	}

	/**
	 * Get index into string representing the break
	 *
	 * @param sb       StringBuffer
	 * @param string   string to test for whitespace
	 * @param start    start at this index
	 * @param maxCount maximum number of chars to count into the string
	 * @param forceBreak
	 * @return new offset
	 */
	@Deprecated
	private static final int getIndexOfBreak(StringBuffer sb, String string,
			int start, int maxCount, boolean forceBreak) {
		// don't run into end of string
		int end = string.length() - start;
		int max = Math.min(maxCount, end);
		int base = 0;

		// eat leading whitespace (we assume a single token in this case)
		for (int i = 0; i < max; i++) {
			int index = start + i;
			char ch = string.charAt(index);

			if (!Character.isWhitespace(ch)) {
				break;
			} else {
				base = i + 1;
			}
		}

		// Skipped leading whitespace does not count against maxCount, so the window is shifted
		// past it.
		max = Math.min(max + base, end);

		// find last whitespace
		int breakIndex = -1;

		// The last whitespace inside the window wins; it is left out of the output, and the
		// returned offset points just after it.
		for (int i = base; i < max; i++) {
			int index = start + i;
			char ch = string.charAt(index);

			if (Character.isWhitespace(ch)) {
				breakIndex = index;
			}
		}

		if (-1 != breakIndex)             // break at the last whitespace in the truncated string
		{
			String part = string.substring(start + base, breakIndex);
			sb.append(part);
			return breakIndex + 1;
		} else if (forceBreak)             // embedded word is larger than window - break within it
		{
			// No whitespace in the window, so the cut falls at its end.
			String part = string.substring(start + base, start + max);
			sb.append(part);
			return start + max;
		} else {
			// next word is larger than window - try from there with no maximum
			return getIndexOfBreak(sb, string, start, Integer.MAX_VALUE, true);
		}
	}

	@Deprecated
	public static String trim(String s) {
		int len = s.length();
		int st = 0;
		int off = 0;
		char[] val = s.toCharArray();

		// Unlike String.trim, this also strips the no-break space (code 160) from both ends. Null
		// input throws NullPointerException.
		while ((st < len) && (val[off + st] <= ' ' || val[off + st] == '\u00A0')) {
			st++;
		}
		while ((st < len) && (val[off + len - 1] <= ' ' || val[off + len - 1] == '\u00A0')) {
			len--;
		}
		return ((st > 0) || (len < s.length())) ? s.substring(st, len) : s;
	}

	@Deprecated
	public static boolean isNullOrBlank(String value) {
		return value == null || trim(value).equals("");
	}

	@Deprecated
	public static String blankNulls(String value) {
		if (value == null) {
			return "";
		} else {
			return value;
		}
	}

	@Deprecated
	public static String ifNull(String value, String replacement) {
		if (value == null) {
			return replacement;
		} else {
			return value;
		}
	}

	@Deprecated
	public static String ifNullOrBlank(String value, String replacement) {
		// Only the empty string counts as blank here; "  " is returned unchanged.
		if (value == null || value.equals("")) {
			return replacement;
		} else {
			return value;
		}
	}

	/**
	 * Checks whether an email address parses as an InternetAddress and has a
	 * domain part containing at least one ".".
	 */
	@Deprecated
	public static boolean isEmailValid(String email) {
		email = formatEmail(email);

		try {
			new InternetAddress(email);
		} catch (AddressException e) {
			return false;
		} catch (NullPointerException ee) {
			return false;
		}

		// first check that we have an "@" sign.
		String[] atParts = email.split("@");
		// split drops trailing empty parts, so "jo@" gives one part and fails; "a@b@c" gives three
		// and fails.
		if (atParts.length != 2) {
			return false;
		}

		// then check that we have a "." past the "@" sign.
		String[] domain = atParts[1].split("\\.");
		// "jo@localhost" fails here. An empty label, as in "jo@x..com", fails in the loop below.
		if (domain.length < 2) {
			return false;
		}

		for (int i = 0; i < domain.length; i++) {
			if (isNullOrBlank(domain[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Takes and formats an email id by removing all comments from it.
	 */
	@Deprecated
	public static String formatEmail(String inEmail) {
		if (isNullOrBlank(inEmail))
			return "";

		// take out anything in double quotes
		inEmail = inEmail.replaceAll("\".*\"", "");
		if (isNullOrBlank(inEmail))
			return "";

		// take out anything in brackets
		inEmail = inEmail.replaceAll("\\(.*\\)", "");
		if (isNullOrBlank(inEmail))
			return "";

		// remove any unneeded "<" or ">"
		inEmail = inEmail.replaceAll("([<>])", "");
		if (isNullOrBlank(inEmail))
			return "";

		// we're good to go...
		return inEmail.trim();
	}

	/**
	 * Given a HttpServletRequest and a servlet (or rather a path of the servlet
	 * stripped off of the web application context path), that method returns a
	 * string representing the URL to the servlet in the requested security
	 * context (http or https).
	 * 
	 * eg if the request is to http://localhost:8080/bmjo2-war/login/startLogin.pg
	 * and the given secure==true and servletPath=="/profile/list.pg"
	 * then getUrl returns https://localhost/bmjo2-war/profile/list.pg
	 * otherwise it return /bmjo2-war/profile/list.pg
	 * 
	 * @param request
	 * @param servletPath the path of the servlet stripped off of the web
	 *                    application context path - eg for
	 *                    http://localhost:8080/bmjo2-war/login/startLogin.pg
	 *                    the given servletPath for the
	 *                    http://localhost:8080/bmjo2-war/profile/list.pg
	 *                    servlet would be "/profile/list.pg"
	 * @param secure      true if you'd like the return URL to be the secure
	 *                    (https) version of the URL
	 * 
	 * @return String (absolute URL) or the context-relative path
	 */
	@Deprecated
	public static String getUrl(HttpServletRequest request, String servletPath,
			boolean secure) {
		// See if we know whether this server supports SSL yet
		synchronized (StringUtils.class) {
			// should only hit this block once per server lifetime
			if (!sslConfigured) {
				// Set before the lookup so a failed lookup is not retried. On failure SSL counts
				// as supported.
				sslConfigured = true;
				Context envCtx;

				try {
					envCtx = (Context) new InitialContext().lookup("java:comp/env");
					Boolean givenSslUnsupported = (Boolean) envCtx.lookup("sslUnsupported");

					if (null == givenSslUnsupported) {
						sslUnsupported = false;
					} else {
						sslUnsupported = givenSslUnsupported.booleanValue();
					}

					logger.info("method:getUrl user:n/a id:n/a info:SSL is "
							+ (sslUnsupported ? "unsupported" : "supported") + " by this server");
				} catch (NamingException e) {
					logger.error("method:getUrl user:n/a id:n/a error:when trying to "
							+ "determine if this server supports SSL, NamingException:"
							+ e.getMessage());
					sslUnsupported = false;
				}
			}
		}

		// if SSL unsupported
		// OR
		// current request is of the desired security status
		// ... do this
		if (sslUnsupported || secure == request.isSecure()) {
			// just return the servlet path. The browswer will tack on the
			// hostname/port/web context from the current URL
			return request.getContextPath() + servletPath;
		} else {
			// the URL needs to switch between http and https
			StringBuffer url = new StringBuffer();

			// Reached only when the wanted scheme differs from the current request's and SSL is
			// supported. Otherwise a context-relative path is returned, e.g. "/app" + "/p" gives
			// "/app/p".
			if (secure) {
				url.append("https://");
			} else {
				url.append("http://");
			}

			// get the hostname
			try {
				// Only the host is kept, so the port is dropped. A request on port 8080 yields a
				// URL using the scheme's default port.
				URL requestedUrl = new URL(request.getRequestURL().toString());
				url.append(requestedUrl.getHost());
			} catch (MalformedURLException e) {
				logger.error("method:getUrl user:n/a id:n/a error:when getting URL "
						+ "requested by user, MalformedURLException:" + e.getMessage());
				// Fallback used when the request URL cannot be parsed.
				url.append(request.getServerName());
			}

			url.append(request.getContextPath());
			url.append(servletPath);
			return url.toString();
		}
	}

	/**
	 * Surround errmsg with CSS formatting if there is some error supplied.
	 *
	 * @param errMsg
	 * @return
	 */
	@Deprecated
	public static String printErrMsg(Object errMsg) {
		// Any non-String argument throws ClassCastException. The text "null", in any case, counts
		// as no error.
		if (errMsg == null || ((String) errMsg).equalsIgnoreCase("null")) {
			return "";
		} else {
			return "<span class=\"errMsg\">" + errMsg + "</span>";
		}
	}

	/**
	 * Given a Map returned by ServletRequest.getParamterMap(), return the first
	 * value in the map for a name value pair
	 * 
	 * @param parameters Map of Paramters
	 * @param name       String name of paramter
	 * @return String value of the parameter, or null if you ask for a name that
	 *         doesn't exist in the Map
	 */
	@Deprecated
	public static String getParameterFromParameterMap(Map parameters,
			String name) {
		Object o = parameters.get(name);

		// Only String[] values are read. A missing name, a plain String value or an empty array
		// all give null.
		if (o instanceof String[]) {
			String[] values = (String[]) o;

			if (values.length >= 1) {
				return values[0];
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Given a string, return the integer formed by its digits before the first
	 * '.', ignoring any other characters, or 0 if no integer can be parsed.
	 *
	 * @param source String to parse
	 * @return integer value
	 */
	public static int lenientIntParse(String source) {
		char[] in = source.toCharArray();
		char[] out = new char[in.length];

		int j = 0;

		for (int i = 0; i < in.length; i++) {

			// Only digits up to the first '.' are kept. "1,234.56" gives 1234 and "-5" gives 5.
			// Input with no digits, or with more digits than fit in an int, gives 0.
			if ((in[i] >= '0') && (in[i] <= '9')) {

				out[j++] = in[i];

			} else if (in[i] == '.') {

				break;

			}
		}

		try {

			return Integer.parseInt(new String(out, 0, j));

		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String escapeSingleQuotes(String source) {
		// A quote already preceded by a backslash is left alone. "it's" becomes "it\'s", and
		// running this twice changes nothing more.
		return source.replaceAll("(?<!\\\\)'", "\\\\'");
	}

	@Deprecated
	public static String removeSpaces(String source) {
		if (source == null)
			return "";

		source = source.trim();

		// Only the ' ' char is removed; tabs and other whitespace inside the text stay.
		while (source.indexOf(" ") != NOT_FOUND) {
			int pt = source.indexOf(" ");
			source = source.substring(0, pt) + source.substring(pt + 1, source.length());
		}
		return source;
	}

	@Deprecated
	public static String escapeCommaForCSV(String source) {
		// Quoting happens only when a comma is present, and embedded quotes are then doubled, e.g.
		// a,"b becomes "a,""b". A value with quotes but no comma is returned unchanged.
		if (source == null)
			source = "";
		else if (source.indexOf(COMMA) != NOT_FOUND)
			source = "\"" + source.replace("\"", "\"\"") + "\"";

		return source;
	}

	@Deprecated
	public static String emptyIfNull(String source) {
		if (source == null)
			return "";

		return source;
	}

	private static String COMMA = ",";

	private static int NOT_FOUND = -1;

	public static boolean isNumeric(String value) {
		try {
			// Null, empty, blank or out-of-range input gives false. A leading '+' or '-' is
			// accepted.
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Deprecated
	public static boolean isNullOrBlankRegEx(String value) {
		// \s does not match the no-break space, so it is listed separately.
		return value == null || value.matches("(\\s|\\u00A0)*");
	}
}
