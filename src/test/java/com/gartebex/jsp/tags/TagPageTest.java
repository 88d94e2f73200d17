package com.gartebex.jsp.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

import com.gartebex.example.ExampleWebApp;

/** The example's tag page, every tag used through the TLDs. */
public class TagPageTest {

	private static int count(String body, String text) {
		// The -1 keeps trailing empty pieces, so a match at the very end still counts: "a,b,"
		// split on "," gives 3 pieces, which is 2 matches.
		return body.split(Pattern.quote(text), -1).length - 1;
	}

	private static void assertHas(String body, String... texts) {
		for (String text : texts) {
			assertTrue(text + " in " + body, body.contains(text));
		}
	}

	@Test
	public void tagPageHoldsEachTagsOutput() throws Exception {
		// Page 3 at 20 a page is results 41 to 60 (2 × 20 + 1 to 3 × 20); 95 results make 5 pages,
		// so the end link is page 5.
		ExampleWebApp.Response page = ExampleWebApp.get("/tags.html", "colour", "green", "page", "3", "size", "20");
		assertEquals(200, page.status);
		String body = page.body;
		assertHas(body, "<br><span class=\"error\">Please check the form.</span>",
				"<span class=\"fieldError\">A title is needed.</span>",
				"<option value=\"red\">Red</option>", "<option value=\"green\" selected>Green</option>",
				"<option value=\"blue\">Blue &amp; grey</option>",
				// the pagination counts in the page size chosen below it
				"Results <strong>41</strong> to <strong>60</strong> of <strong>95</strong>",
				"<a href=\"/tags.html?page=1&amp;size=20\">start</a>", "<a href=\"/tags.html?page=2&amp;size=20\">prev</a>",
				" <strong>3</strong> ", "<a href=\"/tags.html?page=5&amp;size=20\">end</a>",
				"Results per page: <a href=\"/tags.html?size=10\">10</a> <strong>20</strong>",
				"<input id=\"startDate\" name=\"startDate\"", "new CalendarDateSelect( $('endDate'), {year_range:10} );",
				"<textarea id=\"description\" name=\"description\" rows=\"6\" cols=\"60\"");
		// each script once, defined before it is used
		assertEquals(1, count(body, "function CalendarDateSelect("));
		assertEquals(1, count(body, "function generate_wysiwyg("));
		// The function is defined before the call in the page, so it exists when the call runs.
		assertTrue(body.indexOf("function generate_wysiwyg(") < body.indexOf("generate_wysiwyg('description');"));

		// no size chosen: 10 a page, the first size shown as the selected one, far pages elided
		assertHas(ExampleWebApp.get("/tags.html").body, "Results <strong>1</strong> to <strong>10</strong> of <strong>95</strong>",
				"<a href=\"/tags.html?page=5&amp;size=\">5</a>  ... <a href=\"/tags.html?page=2&amp;size=\">next</a>",
				"Results per page: <strong>10</strong> <a href=\"/tags.html?size=20\">20</a>");
	}
}
