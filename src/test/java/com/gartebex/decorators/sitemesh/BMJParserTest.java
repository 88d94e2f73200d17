/*
 * Requests a decorated page from the running example web app. It checks that the section, wide and
 * subsection texts each land in the decorator's matching div, and that the page body is kept. It
 * also checks that no raw section element is left in the output.
 */
package com.gartebex.decorators.sitemesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.gartebex.example.ExampleWebApp;

/** SiteMesh with BMJParser puts the page's section, wide and subsection where the decorator asks. */
public class BMJParserTest {

	@Test
	public void decoratorPlacesSectionWideAndSubsection() throws Exception {
		ExampleWebApp.Response response = ExampleWebApp.get("/decorated.html");
		// A status of 200 shows the decoration itself did not fail.
		assertEquals(200, response.status);
		String body = response.body;
		assertTrue(body, body.contains("<div id=\"section\">Section text</div>"));
		assertTrue(body, body.contains("<div id=\"wide\">Wide text</div>"));
		assertTrue(body, body.contains("<div id=\"subsection\">Subsection text</div>"));
		assertTrue(body, body.contains("<p>Page body</p>"));
		assertFalse(body, body.contains("<section>"));
	}
}
