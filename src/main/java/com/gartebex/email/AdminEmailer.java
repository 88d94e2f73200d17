/*
 * Sends mail through MailClient using an SMTP server, admin sender, admin recipient and product
 * name that are set through the setters before use. emailAdmin and emailExceptionToAdmin send to
 * the configured admin address with a timestamp and host header added, and they only log failures.
 * The sendEmail variants take the sender and recipient from the caller, log any EmailException and
 * throw it again. buildEmailMessageFromException formats the body that emailExceptionToAdmin
 * passes to emailAdmin.
 */
package com.gartebex.email;

import com.gartebex.utils.DateUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.mail.EmailException;
import org.apache.log4j.Logger;

public class AdminEmailer implements Serializable {

	
	private static final long serialVersionUID = 2338667895182134760L;

	private static final Logger LOG = Logger.getLogger(AdminEmailer.class);

	/**
	 * Optional subject prefix; when it is null or empty, subjects go out unchanged.
	 */
	private String product;

	private String mailSmtpServer;
	private String mailFrom;
	private String mailTo;

   /**
    * 
    * @param subjectIn
    * @param message
    * 
    * Send an email to the administrator, prefixing the subject with the product name
    * and the message with a timestamp and host details.
    */
	
	
	public void emailAdmin(String subjectIn, String message) {

		String subject = subjectIn;
		// With product "Portal" and subject "Disk full" the sent subject is "Portal: Disk full";
		// an empty product keeps "Disk full".
		if (product != null && product.length() > 0) {
			subject = product + ": " + subjectIn;
		}

		// Every exception from the host lookup, the date formatting or the send is logged here and
		// not rethrown, so a caller reporting an error is never interrupted by a mail failure.
		try {

			// The host lookup runs before any header text is built, so if it fails nothing is
			// sent.
			InetAddress localMachine = InetAddress.getLocalHost();
			StringBuffer messageHeader = new StringBuffer();
			messageHeader.append("Timestamp:" + DateUtils.formatDate(new Date(), "MM/dd/yyyy h:mm:ss a") + "\n");
			messageHeader.append("hostname = " + localMachine.getCanonicalHostName() + "\n");
			messageHeader.append("hostaddr = " + localMachine.getHostAddress() + "\n");
			messageHeader.append("\n\n");

			// The header block comes before the caller's text in the body.
			MailClient.sendMail(mailSmtpServer, mailFrom, mailTo, subject, messageHeader.toString() + message);


		} catch (Exception e) {
			LOG.error("ERROR SENDING EMAIL", e);
		}

	}

	/**
	 * Uses the configured SMTP server but the caller's sender and recipient; a failure is logged
	 * and still thrown, so callers must handle it.
	 */
	public void sendEmail(String from, String to, String subjectIn, String message ) throws EmailException {
		try {
			MailClient.sendMail(mailSmtpServer, from, to, subjectIn,message);
		} catch (EmailException e) {
			LOG.error("ERROR SENDING EMAIL", e);
			throw e;
		}
	}
	
	public void sendHtmlEmail (String from, String to, String subjectIn, String message ) throws EmailException {
		try {
			MailClient.sendHtmlMail(mailSmtpServer, from, to, subjectIn,message);
		} catch (EmailException e) {
			LOG.error("ERROR SENDING EMAIL", e);
			throw e;
		}
	}
	
	/**
	 * Sends an email, adding CC and BCC addresses
	 * @throws EmailException 
	 */
	public void sendHtmlEmailCC (String from, String to, List<String> ccAddresses , List<String> bccAddresses, String subjectIn, String message ) throws EmailException {
		try {
			// MailClient loops over both lists, so pass empty lists rather than null when there
			// are no CC or BCC addresses.
			MailClient.sendHtmlMailCC(mailSmtpServer, from, to, ccAddresses, bccAddresses, subjectIn, message);
		} catch (EmailException e) {
			LOG.error("ERROR SENDING EMAIL", e);
			throw e;
		}
	}
	
	/**
	 * 
	 * @param subjectIn
	 * @param message
	 * @param e
	 * 
	 * Send an email to the administrator containing the stacktrace of an Exception.
	 */ 
	public void emailExceptionToAdmin(String subjectIn, String message, Exception e) {
		
		// The admin mail ends up with the timestamp and host header, then this error message and
		// stack trace.
		String emailMessage = buildEmailMessageFromException(message, e);
		
		emailAdmin(subjectIn, emailMessage);
		
	}
	
	/**
	 * 
	 * @param message
	 * @param e
	 * 
	 * Construct a string that includes the Exception message at the top of the stacktrace.
	 */ 
	public String buildEmailMessageFromException(String message, Exception e) {
	
		final String newLine="\n";
		// ExceptionUtils gives the full trace, including nested causes.
		String stackTrace = ExceptionUtils.getFullStackTrace(e);
		
		StringBuffer sb=new StringBuffer();
		// The result reads "Error message:", the message, a blank line, "Stack trace:", then the
		// trace.
		sb.append("Error message:");
		sb.append(newLine);
		sb.append(message);
		sb.append(newLine);
		sb.append(newLine);
		sb.append("Stack trace:");
		sb.append(newLine);
		sb.append(stackTrace);
		return sb.toString();
	}

	/**
	 * No setter checks its value; a missing server or address only shows up when a send fails.
	 */
	public void setProduct(final String product) {
		this.product = product;
	}

	public void setMailSmtpServer(final String mailSmtpServer) {
		this.mailSmtpServer = mailSmtpServer;
	}

	public void setMailFrom(final String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public void setMailTo(final String mailTo) {
		this.mailTo = mailTo;
	}

	public String getProduct() {
		return product;
	}

	public String getMailSmtpServer() {
		return mailSmtpServer;
	}

	public String getMailFrom() {
		return mailFrom;
	}

	public String getMailTo() {
		return mailTo;
	}




}
