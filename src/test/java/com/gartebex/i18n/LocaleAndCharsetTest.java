/*
 * Checks that RequestParameterEncodingTranslator repairs each request with the charset named by
 * that request's own _charset_ parameter, and that EncodingPropertyEditor repairs text with its
 * given charset. It also checks that LocaleConfigurationManager falls back to the configured name
 * when a locale has no display name. Requests are Mockito mocks that answer only _charset_ and q.
 */
package com.gartebex.i18n;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import javax.servlet.ServletRequest;

import org.junit.Test;

import com.gartebex.internationalisation.LocaleConfigurationManager;

/** Charset repair per request, and the display name fall-back of the locale configuration. */
public class LocaleAndCharsetTest {

	/**
	 * Any other parameter name returns the mock's default, null.
	 */
	private static ServletRequest request(String charsetParam, String value) {
		ServletRequest request = mock(ServletRequest.class);
		when(request.getParameter("_charset_")).thenReturn(charsetParam);
		when(request.getParameter("q")).thenReturn(value);
		return request;
	}

	@Test
	public void eachRequestIsRepairedWithItsOwnCharset() throws Exception {
		RequestParameterEncodingTranslator translator = new RequestParameterEncodingTranslator(null, true);
		// "é" sent as UTF-8 and read by the container as ISO-8859-1
		assertEquals("\u00e9", translator.getRequestParameter(request("UTF-8", "\u00c3\u00a9"), "q"));
		// Declared ISO-8859-1: the value is already right and comes back unchanged.
		assertEquals("\u00e9", translator.getRequestParameter(request("ISO-8859-1", "\u00e9"), "q"));
		// With no _charset_ the value is returned as the container read it.
		assertEquals("\u00c3\u00a9", translator.getRequestParameter(request(null, "\u00c3\u00a9"), "q"));

		// With no _charset_ on the request, the editor still repairs the text using its own UTF-8
		// argument.
		EncodingPropertyEditor editor = new EncodingPropertyEditor(request(null, null), "UTF-8");
		editor.setAsText("\u00c3\u00a9t\u00c3\u00a9");
		assertEquals("\u00e9t\u00e9", editor.getValue());
	}

	/**
	 * Writes the given language elements into a temporary locales file and loads it.
	 */
	private static LocaleConfigurationManager load(String languages) throws Exception {
		File xml = File.createTempFile("locales", ".xml");
		xml.deleteOnExit();
		try (FileWriter w = new FileWriter(xml)) {
			w.write("<locales>" + languages + "</locales>");
		}
		LocaleConfigurationManager manager = new LocaleConfigurationManager();
		manager.setLocaleConfigurationFile(xml.getPath());
		manager.loadLocaleConfiguration();
		return manager;
	}

	@Test
	public void displayNameFallsBackToName() throws Exception {
		// no locale attribute: the Locale has no display name, so the configured name is used
		assertEquals("Other", load("<language name='Other'/>").getLocaleConfiguration(new Locale("")).getDisplayName());
	}
}
