/*
 * Builds the subject and body text of error mails from an exception, the current HTTP request and
 * the logged-in user session. buildErrorMailContent writes a timestamp and server block, then a
 * request block when a request is given. It then adds a user block when a UserSession has been
 * set, and ends with the stack trace from getStackTrace. The user block calls
 * getAllSessionIdentitiesInfo, which fills a missing identity list through IdentityService. So
 * userSession, identityService and userCredentialsHelper must all be set before building content
 * for a session.
 */
package com.gartebex.email;

import com.gartebex.auth.IdentityService;
import com.gartebex.auth.UserSession;
import com.gartebex.auth.web.UserCredentialsHelper;
import com.gartebex.ics.model.Identity;
import com.gartebex.utils.DateUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Helper class that use to format email contents for exceptions
 * 
 */
public class EmailMessageHelper {

	/**
	 * Can also be set through setUserCredentialsHelper; it is used only for the user IP, and only
	 * when both a session and a request are present.
	 */
	@Autowired
	private UserCredentialsHelper userCredentialsHelper;

	/**
	 * Optional; when it is null, the whole user block is left out of the body.
	 */
	private UserSession userSession;

	private IdentityService identityService;

	/**
	 * Values for the errorLevel argument, which opens the subject, as in "Error : ...".
	 */
	public static final String ERROR = "Error";

	public static final String WARNING = "Warning";

	private static final Logger LOG = Logger.getLogger(EmailMessageHelper.class);

	/**
	 * This method gets the stack trace of a throwable
	 * 
	 * @param aThrowable
	 *            The throwable for which the stack trace needs to be generated
	 * @return A string containing the throwable stacktrace
	 */
	public String getStackTrace(Throwable aThrowable) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	/**
	 * Build the body of the mail
	 * 
	 * @param request
	 * @param exception
	 * @return
	 */
	public String buildErrorMailContent(HttpServletRequest request, Exception exception) {
		StringBuffer content = new StringBuffer();
		// getLocalHost and formatDate both run before anything is appended, so if either fails the
		// whole server block is dropped and only logged.
		try {
			InetAddress localhost = InetAddress.getLocalHost();
			content.append("Timestamp:" + DateUtils.formatDate(new Date(), "MM/dd/yyyy h:mm:ss a") + "\n");

			content.append("Server details\n");
			content.append("Host Name : " + localhost.getCanonicalHostName() + "\n");
			content.append("Host Address : " + localhost.getHostAddress() + "\n");
			content.append("\n\n");
		} catch (UnknownHostException e) {
			LOG.error("ERROR RETRIEVING LOCALHOST INFO", e);
		} catch (ParseException pe) {
			LOG.error("Unable to format current timestamp", pe);
		}

		if (request != null) {
			String errorReferenceNo = (String) request.getAttribute("errorReferenceNo");
			content.append("Request Details \n");
			if (errorReferenceNo != null) {
				content.append("Error reference No : " + errorReferenceNo + "\n");
			}
			content.append("Server Name : " + request.getServerName() + "\n");
			content.append("Remote Address : " + request.getRemoteAddr() + "\n");
			content.append("Requested URI : " + request.getRequestURI() + "\n");
			// Missing headers, a missing query string or a missing attribute are written as the
			// text "null".
			content.append("Request query string : " + request.getQueryString() + "\n");
			content.append("Referring page : " + request.getHeader("Referer") + "\n");

			content.append("X-BMJ-Original-Req-IP : " + request.getHeader("X-BMJ-Original-Req-IP") + "\n");
			content.append("User agent : " + request.getHeader("User-Agent") + "\n");

			content.append("\n\n");
		}


		if (userSession != null) 
		{
			content.append("User details\n");
			content.append("Remote User : " + userSession.getUsername() + "\n");

			if (request != null) {
				content.append("User IP : " + userCredentialsHelper.getIP(request) + "\n");
			}

			content.append("User id : " + userSession.getUserId() + "\n");

			if (userSession.getIcsSession() != null) 
			{
				// Assumes the ICS session has a non-null id.
				content.append("ICS Session id : " + userSession.getIcsSession().getId().getValue() + "\n");
				String identityInfo=getAllSessionIdentitiesInfo();
				if(StringUtils.isNotEmpty(identityInfo))
				{
					content.append("\n\nIdentities in Session");
					content.append(identityInfo);
				}
			}
			content.append("\nRemote Institution : " + userSession.getInstitutionName() + "\n");
			content.append("Institution id : " + userSession.getInstitutionId() + "\n");
		}
		content.append("\n\n");

		content.append("Log Details \n");
		content.append(getStackTrace(exception));

		return content.toString();
	}

	/**
	 * Build the email's subject
	 * 
	 * @param request
	 * @param exception
	 * @return
	 */
	public String buildErrorMailSubject(HttpServletRequest request, Exception exception) {
		return buildErrorMailSubject(request, ERROR, exception);
	}

	/**
	 * Build the email's subject
	 * 
	 * @param request
	 * @param errorLevel
	 * @param exception
	 * @return
	 */
	public String buildErrorMailSubject(HttpServletRequest request, String errorLevel, Exception exception) {

		// The exception must be non-null; a null message just leaves the subject as "Error : ".
		String localisedMessage = exception.getLocalizedMessage();
		String mailSubject = errorLevel + " : ";
		if (localisedMessage != null) {
			String[] messages = localisedMessage.split("\n");
			String firstMsg = messages[0];
			// Only the first line is used, cut to 125 characters: a 200-character line becomes its
			// first 125 characters plus "...". A line of exactly 125 also takes the else branch
			// and gets "..." though nothing is cut.
			if (firstMsg.length() < 125) {
				mailSubject += firstMsg;
			} else {
				mailSubject += firstMsg.substring(0, 125);
				mailSubject += "...";
			}

		}

		if (request != null) {
			String errorReferenceNo = (String) request.getAttribute("errorReferenceNo");
			if (errorReferenceNo != null) {
				// The reference goes in front: message "Timeout\nat x" with reference "A1" gives
				// "Ref:A1 Error : Timeout".
				mailSubject = "Ref:" + errorReferenceNo + " " + mailSubject;
			}
		}

		return mailSubject;
	}

	/**
	 * Needs a non-null userSession. Each identity adds a line that starts with a newline, such as
	 * "\nID: 7, Name: n, Type: t", and the result is empty when no list can be obtained.
	 */
	public String getAllSessionIdentitiesInfo()
	{
		StringBuilder sb=new StringBuilder("");
		
		//Get session idenities if not present in userSession
		if(userSession.getIdentityList()==null)
		{
			// Fills the list on the session itself, so later calls reuse it without going back to
			// the service.
			identityService.populateSessionIdentities(userSession);
		}
		
		if(userSession.getIdentityList()!=null)
		{
			for(Identity identity:userSession.getIdentityList())
			{
				sb.append("\nID: "+identity.getId());
				sb.append(", Name: "+identity.getPropertyValue("name"));
				sb.append(", Type: "+identity.getPropertyValue("type"));
			}
		}
		return sb.toString();
	}
	
	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}

	public void setIdentityService(IdentityService identityService) {
		this.identityService = identityService;
	}

	public void setUserCredentialsHelper(UserCredentialsHelper userCredentialsHelper) {
		this.userCredentialsHelper = userCredentialsHelper;
	}

}
