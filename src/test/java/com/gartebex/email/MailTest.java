/*
 * Sends mail through MailClient and AdminEmailer to the SMTP server bean of the example web app's
 * Spring context, then inspects what that server received. The server is one instance for the JVM.
 * The @Before method therefore purges every mailbox, so each test counts only its own messages.
 * received waits for a given number of messages and requires exactly that many.
 */
package com.gartebex.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gartebex.example.ExampleWebApp;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;
import java.util.Collections;

import javax.mail.MessagingException;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Before;
import org.junit.Test;

/** Mail: MailClient and AdminEmailer, received by the web app's SMTP stand-in (GreenMail). */
public class MailTest {

	/**
	 * The loopback address, where the web app's SMTP server listens.
	 */
	private static final String SMTP = "127.0.0.1";
	private GreenMail smtpServer;

	@Before
	public void emptyMailboxes() throws Exception {
		// The first bean lookup also starts the web app.
		smtpServer = (GreenMail) ExampleWebApp.bean("smtpServer");
		smtpServer.purgeEmailFromAllMailboxes();
	}

	private MimeMessage[] received(int count) {
		// Fails here if fewer than count messages arrive within 5000 ms, instead of reading a
		// partial set.
		assertTrue(smtpServer.waitForIncomingEmail(5000, count));
		MimeMessage[] messages = smtpServer.getReceivedMessages();
		// Requiring the exact count also catches extra or duplicated messages.
		assertEquals(count, messages.length);
		return messages;
	}

	@Test
	public void sendsPlainAndHtmlMail() throws Exception {
		MailClient.sendMail(SMTP, "app@mail.example", "reader@mail.example", "Plain", "plain body");
		MimeMessage plain = received(1)[0];
		assertEquals("Plain", plain.getSubject());
		assertEquals("plain body", GreenMailUtil.getBody(plain).trim());

		// Purged again so the next received(1) sees only the HTML message.
		smtpServer.purgeEmailFromAllMailboxes();
		MailClient.sendHtmlMail(SMTP, "app@mail.example", "reader@mail.example", "Html", "<p>caf\u00e9</p>");
		MimeMessage html = received(1)[0];
		assertEquals("Html", html.getSubject());
		assertTrue(GreenMailUtil.getBody(html), GreenMailUtil.getBody(html).contains("text/html; charset=UTF-8"));
		// The raw body holds the part's content type and the é written as quoted-printable UTF-8
		// bytes.
		assertTrue(GreenMailUtil.getBody(html), GreenMailUtil.getBody(html).contains("<p>caf=C3=A9</p>"));
	}

	@Test
	public void sendsHtmlMailWithCopiesAndBlindCopies() throws Exception {
		// One recipient each for to, cc and bcc, so three messages arrive.
		MailClient.sendHtmlMailCC(SMTP, "app@mail.example", "reader@mail.example", Arrays.asList("cc@mail.example"),
				Arrays.asList("bcc@mail.example"), "Copies", "<b>to all</b>");
		// to, cc and bcc each receive it; the bcc address stays out of the headers
		for (MimeMessage message : received(3)) {
			assertEquals("Copies", message.getSubject());
			// getHeader with a delimiter joins every Cc value into one string.
			assertEquals("cc@mail.example", message.getHeader("Cc", ","));
			assertNull(message.getHeader("Bcc"));
			assertTrue(GreenMailUtil.getBody(message).contains("<b>to all</b>"));
		}
	}

	@Test
	public void sendsXmlFormMailAndRefusesInvalidForm() throws Exception {
		Element email = new Element("email");
		// Each element is a field of the XML mail form; the cc-recipient makes two deliveries.
		for (String[] field : new String[][] { { "sender", "app@mail.example" }, { "recipient", "reader@mail.example" },
				{ "cc-recipient", "cc@mail.example" }, { "subject", "Xml" }, { "body", "from an XML document" } }) {
			email.addContent(new Element(field[0]).setText(field[1]));
		}
		MailClient.sendmail(SMTP, new Document(email));
		for (MimeMessage message : received(2)) {
			assertEquals("Xml", message.getSubject());
			assertEquals("from an XML document", GreenMailUtil.getBody(message).trim());
		}

		email.removeChild("subject");
		try {
			// detach is needed because the element still belongs to the first Document, and JDOM
			// refuses to add an element that has a parent.
			MailClient.sendmail(SMTP, new Document((Element) email.detach()));
			fail("a form without subject was sent");
		} catch (MessagingException e) {
			// The validation message is carried by the cause of the MessagingException.
			assertEquals("XML mail source not valid", e.getCause().getMessage());
		}
	}

	@Test
	public void emailsExceptionToAdmin() throws Exception {
		AdminEmailer emailer = new AdminEmailer();
		emailer.setProduct("Example");
		emailer.setMailSmtpServer(SMTP);
		emailer.setMailFrom("app@mail.example");
		emailer.setMailTo("admin@mail.example");
		// The subject is the product, then ": ", then the title.
		emailer.emailExceptionToAdmin("Disk full", "no space left", new IllegalStateException("boom"));
		MimeMessage message = received(1)[0];
		assertEquals("Example: Disk full", message.getSubject());
		assertEquals(Collections.singletonList("admin@mail.example"), Arrays.asList(message.getHeader("To")));
		String body = GreenMailUtil.getBody(message);
		assertTrue(body, body.startsWith("Timestamp:") && body.contains("hostname = "));
		// Lines in the body end with CRLF, and the exception's class and message follow the error
		// text.
		assertTrue(body, body.contains("Error message:\r\nno space left") && body.contains("IllegalStateException: boom"));
	}
}
