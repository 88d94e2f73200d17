/*
 * Covers the configuration page and its reload action in the running example web app, a
 * ConfigurationServlet built outside any container, and a ConfigurationFactory given no path. The
 * factory behind the page is static and shared by every servlet. So any test that changes the
 * file, or loads another file, ends by requesting a reload from the web app's servlet, which
 * restores the shared properties for later tests. A change to the file appears on the page only
 * after the reload action.
 */
package com.gartebex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.gartebex.config.servlet.ConfigurationServlet;
import com.gartebex.example.ExampleWebApp;

/** ConfigurationServlet and lib.ConfigurationFactory in the example web app, and config.ConfigurationFactory. */
public class ConfigurationTest {

	/**
	 * The servlet's path, used for HTTP requests to the web app and as the URI of the mock
	 * request.
	 */
	private static final String PAGE = "/admin/ConfigurationServlet";

	/**
	 * Gives each test a fresh directory, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pageListsTheFileAndReloadPicksUpAChange() throws Exception {
		String body = ExampleWebApp.get(PAGE).body;
		assertTrue(body, body.contains("<td>application.name</td>") && body.contains("<td>gartebex example</td>"));
		// Reads a value through the static factory directly rather than through the page.
		assertEquals("off", com.gartebex.lib.ConfigurationFactory.getInstance().getProperty("application.alerts"));

		File file = ExampleWebApp.file("/WEB-INF/application-config.properties");
		// ISO-8859-1 maps each byte to one char, so writing this string back restores the exact
		// original bytes.
		String original = FileUtils.readFileToString(file, "ISO-8859-1");
		try {
			FileUtils.writeStringToFile(file, original + "added.key=added value\n", "ISO-8859-1");
			// Before a reload the page still lists the properties loaded earlier, so the new key
			// must not show yet.
			assertFalse(ExampleWebApp.get(PAGE).body.contains("added.key"));
			body = ExampleWebApp.get(PAGE, "action", "reload").body;
			assertTrue(body, body.contains("<p>** Configuration file reloaded **</p>"));
			assertTrue(body, body.contains("<td>added.key</td>") && body.contains("<td>added value</td>"));
			// The reload reads the whole file again, so keys already there stay listed beside the
			// added one.
			assertTrue(body, body.contains("<td>application.name</td>"));
		} finally {
			FileUtils.writeStringToFile(file, original, "ISO-8859-1");
			// Writing the file back alone does not change what is loaded; this reload does.
			ExampleWebApp.get(PAGE, "action", "reload");
		}
	}

	@Test
	public void reloadReadsTheConfigFileInitParameter() throws Exception {
		File file = folder.newFile("app.properties");
		FileUtils.writeStringToFile(file, "first=1\n", "ISO-8859-1");
		MockServletConfig config = new MockServletConfig();
		// The servlet reads the file named by this init parameter at init and again on reload.
		config.addInitParameter("config-file", file.getPath());
		config.addInitParameter("reloadable", "true");
		try {
			ConfigurationServlet servlet = new ConfigurationServlet();
			servlet.init(config);
			// Changed after init, so "second" can only appear through the reload.
			FileUtils.writeStringToFile(file, "second=2\n", "ISO-8859-1");
			MockHttpServletRequest request = new MockHttpServletRequest("GET", PAGE);
			request.setParameter("action", "reload");
			MockHttpServletResponse response = new MockHttpServletResponse();
			// Calls the servlet directly; no container is involved.
			servlet.service(request, response);
			String body = response.getContentAsString();
			assertTrue(body, body.contains("<td>second</td>") && body.contains("<td>2</td>"));
		} finally {
			// the factory is static: let the example web app's servlet load its own again
			ExampleWebApp.get(PAGE, "action", "reload");
		}
	}

	@Test
	public void nullPathLoadsNothing() {
		// The cast picks the String constructor; a null path gives null properties rather than an
		// exception.
		assertNull(new ConfigurationFactory((String) null).getProperties());
	}
}
