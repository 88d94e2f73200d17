/*
 * Checks whether a user may access a URL by asking the ICS API whether the user's ICS session can
 * reach that URI. A lost or invalid ICS session is rethrown as a SourceSystemException for callers
 * to handle. Any other ICS failure denies access instead. The API and emailer are injected through
 * setters, and icsApi must be set before the first check.
 */
package com.gartebex.auth;

import com.gartebex.auth.exception.SourceSystemException;
import com.gartebex.email.AdminEmailer;
import com.gartebex.ics.IcsException;
import com.gartebex.ics.net.IcsApi;
import com.gartebex.ics.net.InvalidSessionException;

import org.apache.log4j.Logger;

/**
 * ICS Implementation of the Authorisation Service. Utilises the ICS url
 * based authorisation check to check a user has the appropriate role against
 * a URL.
 * 
 */
public class IcsAuthorisationService implements AuthorisationService {

	
	private static final Logger LOG = Logger.getLogger(IcsAuthorisationService.class);
	
	private IcsApi icsApi;
	
	private AdminEmailer emailer;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasAccessToUrl(UserSession session, String uri){
		try {
			return icsApi.authorizedToResourceByUri(session.getIcsSession(), uri);
		} catch (IcsException e) {
			// An invalid session is wrapped and rethrown rather than treated as a refusal, so
			// callers can tell "session gone" apart from "not allowed".
			if (e instanceof InvalidSessionException) {
				throw new SourceSystemException(e);
			}
			String message = "Error while performing authorisation check - USER REFUSED ACCESS AS FALLBACK.";
			LOG.error(message, e);
			// The emailer is optional here; without it the error is only logged.
			if(emailer!=null){
				emailer.emailExceptionToAdmin("ICS Authorisation Error (Not InvalidSessionException)", message, e);
			}
			return false;
		}
	}
	
	public void setIcsApi(IcsApi icsApi) {
		this.icsApi = icsApi;
	}

	public void setEmailer(AdminEmailer emailer) {
		this.emailer = emailer;
	}
}
