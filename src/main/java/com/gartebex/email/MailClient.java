package com.gartebex.email;

import java.util.List;

import javax.mail.MessagingException;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.SimpleEmail;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Helper class for sending emails, either from plain parameters or XML-specified.
 * 
 *   useage:  MailClient.sendMail("smtp.mail.example", "sender@mail.example", "recipient@mail.example","test subject", "test");
 *   
 *   This class does not send attachments files (to support this will need to completely change the implementation or 
 *   change from using the Apache CommonMail API)
 *   
 */
public class MailClient {
	/**
	 * Used only by the XML-based sender.
	 */
	private static final Logger logger = Logger.getLogger(MailClient.class);

	/**
	 * API wrappper around commons-mail  
	 * 
	 * @param smtpServer
	 * @param fromAddress
	 * @param toAddress
	 * @param subject
	 * @param message
	 * @throws EmailException
	 */
	public static void sendMail(String smtpServer,String fromAddress,String toAddress,String subject,String message) 
		throws EmailException {
		SimpleEmail email = new SimpleEmail();
		email.setHostName(smtpServer);
		email.setFrom(fromAddress);
		email.addTo(toAddress);
		email.setSubject(subject);
		email.setMsg(message);
		email.send();
	}

	/**
	 * API wrappper around commons-mail  
	 * 
	 * @param smtpServer
	 * @param fromAddress
	 * @param toAddress
	 * @param subject
	 * @param message
	 * @throws EmailException
	 */
	public static void sendHtmlMail(String smtpServer,String fromAddress,String toAddress,String subject,String message) 
		throws EmailException {
		HtmlEmail email = new HtmlEmail();
		email.setHostName(smtpServer);
		email.setFrom(fromAddress);
		email.addTo(toAddress);
		email.setSubject(subject);
		email.setHtmlMsg(message);
		// Charset is set for HTML mails only; plain mails use the library's default.
		email.setCharset("UTF-8");
		email.send();
	}
	
	/**
	 * API wrappper around commons-mail  for html message and CC / BCC addresses
	 * 
	 * @param smtpServer
	 * @param fromAddress
	 * @param toAddress
	 * @param ccAddresses
	 * @param bccAddresses
	 * @param subject
	 * @param message
	 * @throws EmailException
	 */
	public static void sendHtmlMailCC(String smtpServer,String fromAddress,String toAddress, List<String> ccAddresses , List<String> bccAddresses, String subject,String message) 
		throws EmailException {
		HtmlEmail email = new HtmlEmail();
		email.setHostName(smtpServer);
		email.setFrom(fromAddress);
		email.addTo(toAddress);
		// Both lists must be non-null; pass empty lists for no copies.
		for (String ccEmail : ccAddresses) {
			email.addCc(ccEmail);
		}		
		for (String bccEmail : bccAddresses) {
			email.addBcc(bccEmail);
		}
		email.setSubject(subject);
		email.setHtmlMsg(message);
		email.setCharset("UTF-8");
		email.send();
	}
	
	
	
	

	/**
	 * 
	 * 
	 * XML specific impleentation
	 * 
	 * @param mailServer 
	 * @param xmlMailDocument Document containing email specs, as shown in following example: <pre>
	 * &lt;?xml version='1.0' encoding='iso-8859-1'?&gt;
	 * &lt;email&gt;
	 *   &lt;sender&gt;sender@mail.example&lt;/sender&gt;
	 *   &lt;recipient&gt;recipient@mail.example&lt;/recipient&gt;
	 *   &lt;cc-recipient&gt;copy@mail.example&lt;/cc-recipient&gt;
	 *   &lt;subject&gt;Yo!&lt;/subject&gt;
	 *   &lt;body&gt;Guten Tag! This mail has been sent from an XML document!&lt;/body&gt;
	 * &lt;/email&gt;
	 * </pre>
	 * @throws MessagingException Shoud the mail not be sendable due to some internal
	 *         or transient error.
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static void sendmail(String mailServer,Document xmlMailDocument) 
		throws MessagingException {
		try {
			Element root = xmlMailDocument.getRootElement();
			Element sender = root.getChild("sender");
			Element recipient = root.getChild("recipient");
			Element ccElement = root.getChild("cc-recipient");
			Element subject = root.getChild("subject");
			Element body = root.getChild("body");

			// Root is read before this check, so the null test on root comes too late to guard the
			// getChild calls.
			if (root == null || !root.getName().equals("email") || sender == null || recipient == null || subject == null || body == null) {
				logger.error("XML mail source not valid");
				throw new Exception("XML mail source not valid");
			}

			SimpleEmail email = new SimpleEmail();
			email.setHostName(mailServer);
			email.setFrom(sender.getText());
			email.addTo(recipient.getText());
			if (ccElement!=null){
				// Only one cc-recipient element is honoured; getChild returns the first match.
				email.addCc(ccElement.getText());
			}
			email.setSubject(subject.getText());
			email.setMsg(body.getText());
			email.send();
	
			logger.debug("Sent email from "+sender.getText()+" to "+recipient.getText());
			
		} catch (Exception e) {
			// Every failure, including validation, reaches the caller wrapped as
			// MessagingException.
			throw new MessagingException("Sending XML based email", e);
		}
	}

}
