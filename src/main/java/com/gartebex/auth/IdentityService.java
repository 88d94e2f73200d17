/*
 * Declares the identity operations used by the auth package: filling a UserSession from an
 * identity source, loading and querying the identity lists cached on that session, syncing Athens
 * users, and looking up or binding ICS sessions. The populate and has methods declare no checked
 * exceptions. The sync, lookup and binding methods expose ICS exceptions to callers.
 */
package com.gartebex.auth;

import com.gartebex.ics.IcsException;
import com.gartebex.ics.model.Id;
import com.gartebex.ics.model.Identity;
import com.gartebex.ics.model.IdentityType;
import com.gartebex.ics.net.ApiReturnCode;
import com.gartebex.ics.net.InvalidSessionException;
import com.gartebex.ics.net.MultipleIdentityException;
import com.gartebex.ics.net.Session;

import java.util.List;

/**
 * Interface for the Identity service. Handles populating the user session
 * with all data from the target identity source system.
 * 
 */
public interface IdentityService {

	public void populateUserSession(UserSession userSession);
	
	public void populateSessionIdentities(UserSession userSession);
	
	public void populateLoggableIdentities(UserSession userSession);
	
	public boolean hasIdentity(UserSession userSession, String id);
	
	public boolean hasIndividualIdentity(UserSession userSession);

	public ApiReturnCode syncAthensUser(UserSession userSession)	throws MultipleIdentityException, IcsException;

	public Identity findIdentityByUsername(Session session, String username)
			throws MultipleIdentityException, IcsException;

	public Identity findIdentity(Session session, Id identityId)
			throws IcsException;

	/**
	 * Turns a raw session id string into a Session, and names InvalidSessionException separately
	 * from the general IcsException so callers can catch it on its own.
	 */
	public Session bindSession(String sessionId) throws InvalidSessionException,
			IcsException;

	public List<Identity> getIdentities(Session session, IdentityType identityType)
			throws IcsException;
	

}
