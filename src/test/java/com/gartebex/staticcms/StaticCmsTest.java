/*
 * Exercises the static CMS pages of the example web app over HTTP through ExampleWebApp, posting
 * each page request via call(), which always sends documentName and an empty documentPath ahead of
 * any extra name/value pairs. The first test takes one page through create, save, version listing,
 * preview, revert and delete. The second checks that retrieveOrCreate gives template content only
 * when the page does not exist yet. The third drives XhiveFileManager directly on the app's X-Hive
 * session pool. Pages persist in the store between requests, so each test uses its own document
 * names.
 */
package com.gartebex.staticcms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gartebex.example.ExampleWebApp;
import com.gartebex.example.ExampleWebApp.Response;
import com.gartebex.persistence.xml.xhive.XhiveSessionManager;
import com.gartebex.staticcms.xhive.XhiveFileManager;
import com.gartebex.staticcms.xhive.exception.XhiveDocumentNotFoundException;

import java.util.Arrays;
import java.util.Date;

import org.apache.commons.pool.ObjectPool;
import org.junit.Test;

/** Static CMS of the example web app, library /cms of its X-Hive store (a copy under target/). */
public class StaticCmsTest {

	/**
	 * The rendered content: the submitted &nbsp; comes out as the U+00A0 character, and the
	 * newline inside the paragraph is kept.
	 */
	private static final String SHOWN = "<div id=\"content\"><p>Hello\u00a0world\nagain</p></div>";

	private static Response call(String method, String name, String... params) throws Exception {
		// Copies the four fixed entries into an array sized for the extras. For example, two
		// params give length 6, with the params at indices 4 and 5, read as alternating names and
		// values.
		String[] all = Arrays.copyOf(new String[] { "documentName", name, "documentPath", "" }, 4 + params.length);
		System.arraycopy(params, 0, all, 4, params.length);
		return ExampleWebApp.post("/staticcms/" + method + ".html", all);
	}

	private static String list() throws Exception {
		// The listing of the root path, empty documentPath, as HTML.
		return ExampleWebApp.get("/staticcms/list.html", "documentPath", "").body;
	}

	@Test
	public void editsVersionsAndRevertsAPage() throws Exception {
		Response created = call("create", "about", "documentTitle", "About", "contentXml", "<p>Hello&nbsp;world\nagain</p>");
		assertEquals(200, created.status);
		// the entity is resolved and the line break kept (the serialiser's lines were once joined without it)
		assertTrue(created.body, created.body.contains("<h1>About</h1>") && created.body.contains(SHOWN));
		assertTrue(created.body.contains(">&lt;p&gt;Hello&nbsp;world\nagain&lt;/p&gt;</textarea>")); // the editor's text
		Response saved = call("save", "about", "documentTitle", "About us", "contentXml", "<p>Changed</p>");
		assertTrue(saved.body, saved.body.contains("<h1>About us</h1>") && saved.body.contains("<p>Changed</p>"));

		assertTrue(list().contains("documentName=about\">about</a>"));
		String versions = call("listVersions", "about").body;
		// Two stored states so far, created then saved, give versions 1 and 2 and nothing higher.
		assertTrue(versions, versions.contains(">version 2</a>") && versions.contains(">version 1</a>") && !versions.contains("version 3"));
		assertTrue(call("previewVersion", "about", "documentVersion", "1").body.contains(SHOWN));

		// Reverting to version 1 restores its title and content, and, as the next check shows, is
		// recorded as a new version 3.
		Response reverted = call("revertToVersion", "about", "documentVersion", "1");
		assertTrue(reverted.body, reverted.body.contains("<h1>About</h1>") && reverted.body.contains(SHOWN));
		assertTrue(call("listVersions", "about").body.contains(">version 3</a>"));

		Response deleted = call("delete", "about");
		// Delete answers with a redirect to the listing of the document's empty path instead of a
		// page.
		assertEquals(302, deleted.status);
		assertTrue(deleted.header("Location").endsWith("/staticcms/list.html?documentPath="));
		assertFalse(list().contains(">about</a>"));
	}

	@Test
	public void retrieveOrCreateCreatesOnlyAMissingPage() throws Exception {
		// No news page exists yet, so the template is shown; after the save, the same call returns
		// the stored content instead.
		assertTrue(call("retrieveOrCreate", "news").body.contains("<div class=\"news\">Insert content here</div>"));
		call("save", "news", "contentXml", "<p>News</p>");
		assertTrue(call("retrieveOrCreate", "news").body.contains("<div id=\"content\"><p>News</p></div>"));
	}

	@Test
	public void newerDocumentsLeaveLibrariesOut() throws Exception {
		// Builds the managers by hand on the web app's own session pool, so they see the same
		// store as the pages; the finally block releases the session even when an assertion fails.
		XhiveSessionManager manager = new XhiveSessionManager(false);
		manager.setXhiveSessionPool((ObjectPool) ExampleWebApp.bean("xhiveSessionPool"));
		XhiveFileManager files = new XhiveFileManager();
		files.setXhiveSessionManager(manager);
		try {
			files.addDocumentToLibraryFromNodeAsString("<p/>", "note", "Note", "/");
			// the root also holds the libraries articles and cms
			assertEquals(Arrays.asList("note"), files.getLibraryDocumentsNewerThan("/", new Date(0)));
			try {
				// Asking for a missing document must throw XhiveDocumentNotFoundException; fail()
				// catches the case where it returns normally.
				files.getDocumentAsString("missing", "/");
				fail();
			} catch (XhiveDocumentNotFoundException expected) {
			}
		} finally {
			manager.invalidateSession();
			manager.closeSession();
		}
	}
}
