/*
 * Checks each text helper by comparing its output with a fixed string: HttpUrl parameter decoding,
 * StringUtils escaping and truncation, Latin1Escaper, and DurationFormat formatting and parsing.
 */
package com.gartebex.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.gartebex.lib.text.DurationFormat;

/** The text helpers as a caller uses them: URL parameters, escaping, truncation and the duration round trip. */
public class TextHelpersTest {

	@Test
	public void textHelpers() throws Exception {
		// Parameter q is percent-decoded as UTF-8, flag has no '=' and so reads as an empty
		// string, and t keeps its trailing "==" because only the first '=' splits name from value.
		HttpUrl url = new HttpUrl("http://example.org/a?q=caf%C3%A9&flag&t=abc==");
		assertEquals("caf\u00e9", url.getParameter("q"));
		assertEquals("", url.getParameter("flag"));
		assertEquals("abc==", url.getParameter("t"));

		assertEquals("a &lt;b&gt; &eacute;<br>", StringUtils.escapeHtml("a <b> \u00e9\n"));
		// The first 12 characters end inside "three", so the text is cut back to the last whole
		// word and "..." is appended.
		assertEquals("one two...", StringUtils.truncateNicely("one two three four", 12));
		assertEquals("abcdefgh...", StringUtils.truncateNicely("          abcdefgh", 15));
		assertEquals("5 &#x20ac; &lt;", Latin1Escaper.escape("5 \u20ac <"));
	}

	@Test
	public void durationFormatRoundTrip() throws Exception {
		DurationFormat f = DurationFormat.getInstance();
		// 90061000 ms is 1 day, 1 hour, 1 min and 1 sec, but only the two largest units are shown.
		assertEquals("1 day, 1 hour", f.format(90061000L));
		assertEquals("1 min, 5 secs", f.format(65000L));
		assertEquals(5000L, f.parse(f.format(5000L)));
		assertEquals(65000L, f.parse("1 min, 5 secs"));
		// Parsing "1 day, 1 hour" gives 90000000 ms, so the minute and second dropped by format
		// are lost in the round trip.
		assertEquals(90000000L, f.parse(f.format(90061000L)));
	}
}
