package com.gartebex.utils.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartebex.auth.IdentityService;
import com.gartebex.auth.UserSession;
import com.gartebex.email.EmailMessageHelper;
import com.gartebex.example.ExampleWebApp;
import com.gartebex.ics.net.IcsApi;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** A10: error reference and alert mail through ErrorIdGeneratorInterceptor, ErrorAlertInterceptor and EmailMessageHelper. */
public class ErrorAlertTest {

	private GreenMail smtpServer;

	@Before
	public void emptyMailboxes() throws Exception {
		smtpServer = (GreenMail) ExampleWebApp.bean("smtpServer");
		smtpServer.purgeEmailFromAllMailboxes();
	}

	@Test
	public void errorPageShowsReferenceAndAdminIsMailed() throws Exception {
		ExampleWebApp.Response response = ExampleWebApp.get("/throwException.html");
		assertEquals(500, response.status);
		Matcher ref = Pattern.compile("Error reference: (\\d+_\\d+)").matcher(response.body);
		assertTrue(response.body, ref.find());

		assertTrue(smtpServer.waitForIncomingEmail(5000, 1));
		MimeMessage[] mails = smtpServer.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("admin@localhost", mails[0].getHeader("To", ","));
		assertEquals("gartebex example: Ref:" + ref.group(1) + " Error : TEST EXCEPTION: just testing exception handling",
				mails[0].getSubject().replaceAll("\\s+", " "));
		String body = GreenMailUtil.getBody(mails[0]);
		for (String part : new String[] { "Error reference No : " + ref.group(1), "Requested URI : /throwException.html",
				"User details", "User IP : 127.0.0.1", "java.lang.Exception: TEST EXCEPTION",
				"at com.gartebex.utils.web.ThrowExceptionController.handleRequestInternal" }) {
			assertTrue(part + " in " + body, body.contains(part));
		}
	}

	@Test
	public void excludedExceptionAndItsSubclassSendNoMail() throws Exception {
		// example-servlet.xml excludes java.net.SocketException; ConnectException extends it
		for (String exclass : new String[] { "java.net.SocketException", "java.net.ConnectException" }) {
			ExampleWebApp.Response response = ExampleWebApp.get("/throwException.html", "exclass", exclass);
			assertEquals(500, response.status);
			assertTrue(response.body, response.body.contains("Error reference: "));
		}
		assertFalse(smtpServer.waitForIncomingEmail(1000, 1));
	}

	@Test
	public void mailBodyListsTheSessionsIcsIdentities() throws Exception {
		UserSession session = new UserSession();
		session.setIcsSession(ExampleWebApp.bean(IcsApi.class).createSession("jsmith", "secret1", "127.0.0.5", null));
		EmailMessageHelper helper = new EmailMessageHelper();
		helper.setUserSession(session);
		helper.setIdentityService(ExampleWebApp.bean(IdentityService.class));
		String body = helper.buildErrorMailContent(null, new IllegalStateException("boom"));
		assertTrue(body, body.contains("ICS Session id : " + session.getIcsSession().getId().getValue()));
		assertTrue(body, body.contains("Identities in Session\nID: "));
		assertTrue(body, body.contains("\nID: 1001, Name: Jane Smith, Type: individual\nID: 2001, Name: Loopback University, Type: organisation"));
	}
}
