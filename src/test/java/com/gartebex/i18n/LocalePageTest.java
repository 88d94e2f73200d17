package com.gartebex.i18n;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.gartebex.example.ExampleWebApp;

/** The locale page over HTTP: a browser's post read right, a mis-decoded parameter repaired, the user's locale entry, a message in the request's locale. */
public class LocalePageTest {

	@Test
	public void readsBrowsersPostRepairsMisreadOneAndSpeaksTheUsersLocale() throws Exception {
		// as a browser posts the form: UTF-8 bytes, _charset_, no charset in the Content-Type
		String body = ExampleWebApp.request("POST", "/locale.html").params("_charset_", "UTF-8", "name", "Zo\u00eb")
				.header("Accept-Language", "fr-CA").send().body;
		// fr-CA is answered with the fr entry.
		assertTrue(body, body.contains("<p id=\"locale\">fr: fran&ccedil;ais</p>"));
		assertTrue(body, body.contains("<p id=\"message\">Bonjour Zo&euml;</p>"));

		// "élise" sent in UTF-8 but declared ISO-8859-1, so the container reads it as "Ã©lise"
		HttpURLConnection connection = (HttpURLConnection) new URL(ExampleWebApp.url("/locale.html")).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
		try (OutputStream out = connection.getOutputStream()) {
			// The percent escapes are the UTF-8 bytes of é, so the body itself is plain ASCII.
			out.write("_charset_=UTF-8&name=%C3%A9lise".getBytes("US-ASCII"));
		}
		body = IOUtils.toString(connection.getInputStream(), "UTF-8");
		assertTrue(body, body.contains("<p id=\"message\">Hello &eacute;lise</p>"));

		body = ExampleWebApp.request("GET", "/locale.html").header("Accept-Language", "es").send().body;
		// es is not offered, so the en_GB entry is used; with no name parameter, the greeting has
		// an empty name.
		assertTrue(body, body.contains("<p id=\"locale\">en_GB: English (United Kingdom)</p>"));
		assertTrue(body, body.contains("<p id=\"message\">Hello </p>"));
	}
}
