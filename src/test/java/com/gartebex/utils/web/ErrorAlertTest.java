/*
 * Checks the example app's error handling end to end against the GreenMail SMTP server bean from
 * the app context, whose mailboxes are emptied before each test. The first test logs in, requests
 * a page that throws, and reads the numeric reference from the 500 page. It then checks that
 * exactly one alert mail reaches the admin, carrying that reference in its subject and body
 * together with the request, user and stack trace. The second test checks that excluded exception
 * classes and their subclasses still get a reference but no mail.
 */
package com.gartebex.utils.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartebex.example.ExampleWebApp;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** Error reference and alert mail through ErrorIdGeneratorInterceptor, ErrorAlertInterceptor and EmailMessageHelper. */
public class ErrorAlertTest {

	private GreenMail smtpServer;

	@Before
	public void emptyMailboxes() throws Exception {
		smtpServer = (GreenMail) ExampleWebApp.bean("smtpServer");
		smtpServer.purgeEmailFromAllMailboxes();
	}

	@Test
	public void errorPageShowsReferenceAndAdminIsMailed() throws Exception {
		// The session cookie from the welcome page is reused for login and for the failing
		// request, so the alert can include the logged-in user's details.
		String session = ExampleWebApp.get("/welcome.html").cookie("JSESSIONID");
		ExampleWebApp.request("POST", "/login.html").cookie("JSESSIONID", session).params("username", "jsmith", "password", "secret1").send();
		ExampleWebApp.Response response = ExampleWebApp.request("GET", "/throwException.html").cookie("JSESSIONID", session).send();
		assertEquals(500, response.status);
		// The reference is two digit runs joined by an underscore, such as 12_34; group(1) is then
		// looked for in the mail.
		Matcher ref = Pattern.compile("Error reference: (\\d+_\\d+)").matcher(response.body);
		assertTrue(response.body, ref.find());

		// Waits up to 5000 ms for one mail before counting the received messages.
		assertTrue(smtpServer.waitForIncomingEmail(5000, 1));
		MimeMessage[] mails = smtpServer.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("admin@localhost", mails[0].getHeader("To", ","));
		assertEquals("gartebex example: Ref:" + ref.group(1) + " Error : TEST EXCEPTION: just testing exception handling",
				mails[0].getSubject().replaceAll("\\s+", " "));
		String body = GreenMailUtil.getBody(mails[0]);
		for (String part : new String[] { "Error reference No : " + ref.group(1), "Requested URI : /throwException.html",
				"User details", "User IP : 127.0.0.1",
				"ID: 1001, Name: Jane Smith, Type: individual", "java.lang.Exception: TEST EXCEPTION",
				"at com.gartebex.utils.web.ThrowExceptionController.handleRequestInternal" }) {
			assertTrue(part + " in " + body, body.contains(part));
		}
	}

	@Test
	public void excludedExceptionAndItsSubclassSendNoMail() throws Exception {
		// example-servlet.xml excludes java.net.SocketException; ConnectException extends it
		for (String exclass : new String[] { "java.net.SocketException", "java.net.ConnectException" }) {
			// Each class still produces a 500 page with a reference; only the mail is left out.
			ExampleWebApp.Response response = ExampleWebApp.get("/throwException.html", "exclass", exclass);
			assertEquals(500, response.status);
			assertTrue(response.body, response.body.contains("Error reference: "));
		}
		// Waits one second for any mail after both requests; false means none arrived.
		assertFalse(smtpServer.waitForIncomingEmail(1000, 1));
	}
}
