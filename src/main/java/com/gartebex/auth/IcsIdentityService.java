/*
 * Fills a UserSession from ICS identity data and answers identity questions about it, delegating
 * every remote call to an injected IcsApi. populateUserSession copies organisation fields first
 * and individual fields second, then lets an optional ApplicationIdentityHelper add application
 * data. Identity lists are cached on the session: null means not yet loaded, and a failed load
 * stores an empty list. Most ICS errors are logged and emailed to an admin instead of thrown, so
 * the emailer must be set before any error path runs. Lookup and binding methods pass ICS
 * exceptions straight through.
 */
package com.gartebex.auth;

import com.gartebex.email.AdminEmailer;
import com.gartebex.ics.IcsException;
import com.gartebex.ics.model.Authentication;
import com.gartebex.ics.model.Id;
import com.gartebex.ics.model.Identity;
import com.gartebex.ics.model.IdentityType;
import com.gartebex.ics.net.ApiReturnCode;
import com.gartebex.ics.net.IcsApi;
import com.gartebex.ics.net.InvalidSessionException;
import com.gartebex.ics.net.MultipleIdentityException;
import com.gartebex.ics.net.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class IcsIdentityService implements IdentityService{

	private static final Logger LOG = Logger.getLogger(IcsIdentityService.class);
	
	/**
	 * The individual's name and the organisation's name are read with the same key, each from its
	 * own Identity.
	 */
	private static final String NAME_PROPERTY = "name";
	private static final String EMAIL_PROPERTY = "emailAddress/0";
	private static final String FORENAME_PROPERTY = "forename";
	private static final String FAMILY_NAME_PROPERTY = "familyName";
	private static final String PHONE_DIRECT_PROPERTY = "phoneDirect/0";
	private static final String COMPANY_PROPERTY = "company";
	private static final String SCREEN_NAME = "communityName";
	private static final String ORGANISATION_NAME_PROPERTY = "name";
	
	private static final String COUNTRY_PROPERTY = "country/0";
	private static final String WEBSITE_PROPERTY = "website/0";
	private static final String ADDRESS_1 = "address1/0";
	private static final String ADDRESS_2 = "address2/0";
	private static final String ADDRESS_3 = "address3/0";
	private static final String TOWN = "town/0";
	private static final String COUNTY = "county/0";
	private static final String POST_CODE = "postcode/0";

	private IcsApi icsApi;
	
	private AdminEmailer emailer;
	
	private ApplicationIdentityHelper applicationIdentityHelper;

	/**
	 * Failures are reported but never thrown, so callers always get a session back, possibly with
	 * only some fields filled.
	 */
	@Override
	public void populateUserSession(UserSession userSession) {

		Identity organisation = null;
		Identity individual = null;

		try{
			// The organisation is fetched before the individual, so the individual's country, set
			// later, overwrites the organisation's.
			organisation = icsApi.getPrimaryOrganisation(userSession.getIcsSession());
			if(organisation!=null){
				populateOrganisationData(userSession, organisation);
			}
			individual = icsApi.getIndividual(userSession.getIcsSession());
		
			if(individual!=null){
				populateIndividualData(userSession, individual);
			}
		} catch (Exception e){
			logError("Error populating user session", e);
		}
		
		// hook letting the application add its own identity data to the session.
		if (applicationIdentityHelper != null) {
			// The identity list is reloaded before the hook runs, so the helper sees current
			// identities; it may receive null for either identity.
			populateSessionIdentities(userSession);
			applicationIdentityHelper.populateIdentity(userSession, individual, organisation);
		}
	}
	
	@Override
	public boolean hasIdentity(UserSession userSession, String id) {
		boolean hasIdentity = false;
		// A list left empty by a failed load is not null, so it is not fetched again until
		// resetCachedIdentityLists clears it.
		if(userSession.getIdentityList()==null){
			populateSessionIdentities(userSession);
		}
		List<Identity> identities = userSession.getIdentityList();
		for (Identity identity : identities) {
			if(identity.getId().getValue().equalsIgnoreCase(id)){
				hasIdentity = true;
				break;
			}
		}
		return hasIdentity;
	}

	@Override
	public void populateLoggableIdentities(UserSession userSession) {
		try{
			List<Identity> identities = icsApi.getLoggableIdentities(userSession.getIcsSession());
			userSession.setLoggableIdentityList(identities);
		}catch(Exception e){
			// Storing an empty list on failure lets later readers iterate without a null check.
			userSession.setLoggableIdentityList(new ArrayList<Identity>());
			logError("Unable to populate loggable Identities - ICS returned error. Continuing anyway", e);
		}		
	}

	@Override
	public void populateSessionIdentities(UserSession userSession) {
		try{
			List<Identity> identities = icsApi.getIdentities(userSession.getIcsSession(), true);
			userSession.setIdentityList(identities);
		}catch(Exception e){
			userSession.setIdentityList(new ArrayList<Identity>());
			logError("Unable to populate Session Identities - ICS returned error. Continuing anyway", e);
		}
	}

	@Override
	public boolean hasIndividualIdentity(UserSession userSession) {
		boolean hasIndividual = false;
		if(userSession.getIdentityList()==null){
			populateSessionIdentities(userSession);
		}
		List<Identity> identities = userSession.getIdentityList();
		for (Identity identity : identities) {
			try {
				// An identity with id "guest" never counts as an individual, whatever its type.
				if ( !identity.getId().getValue().equalsIgnoreCase("guest") ) {
					String type = identity.getPropertyValue("type");
					if ( StringUtils.isNotBlank(type) && type.equalsIgnoreCase("individual")) {
						hasIndividual = true;
						break;
					}
				}
			} catch (Exception e) {
				// A failure on one identity is printed and skipped, so the remaining identities
				// are still checked.
				e.printStackTrace();
			}
		}
		return hasIndividual;
	}

	@Override
	public ApiReturnCode syncAthensUser(UserSession userSession) 
		throws MultipleIdentityException, IcsException 
	{
		// Returns null when the session has no Athens info, without calling ICS; ICS exceptions
		// propagate.
		ApiReturnCode code = null;
		if (userSession.getAthensUserInfo()!=null) {
			String athensUid = userSession.getAthensUserInfo().getAthensUid();
			code = icsApi.syncAthensUser(userSession.getIcsSession(), athensUid);
		}
		return code;
	}
	
	private void logError(String message, Exception e) {
		LOG.error(message, e);
		// Unlike the authorisation service, this calls the emailer without a null check.
		emailer.emailExceptionToAdmin("IcsIdentityService Error", message, e);
	}
	
	private void populateOrganisationData(UserSession userSession,
			Identity organisation) {
		// Any primary organisation marks the user as institutional, even if the later logo or
		// OpenURL calls fail.
		userSession.setInstitutionalUser(true);
		userSession.setInstitutionId(organisation.getId().getValue());
		userSession.setInstitutionName(organisation.getPropertyValue(ORGANISATION_NAME_PROPERTY));
		userSession.setInstitutionWebsite(organisation.getPropertyValue(WEBSITE_PROPERTY));
		userSession.setCountry(organisation.getPropertyValue(COUNTRY_PROPERTY));		
		// These calls have their own try so that the fields above remain set; if the logo call
		// fails, OpenURL info is not fetched.
		try {
			userSession.setInstitutionLogoPath(icsApi.getDisplayLogoUrl(userSession.getIcsSession()));			
			userSession.setOpenUrlInfo(icsApi.getOpenUrlInfo(userSession.getIcsSession()));
		} catch (Exception e) {
			logError("Error setting Organisation data.", e);
		}
		
	}

	private void populateIndividualData(UserSession userSession, Identity individual) {
		LOG.debug("Populating User Session with Individual data...");
		userSession.setName(individual.getPropertyValue(NAME_PROPERTY));
		userSession.setForename(individual.getPropertyValue(FORENAME_PROPERTY));
		userSession.setFamilyName(individual.getPropertyValue(FAMILY_NAME_PROPERTY));
		userSession.setTitle(individual.getPropertyValue("titlePrefix"));
		userSession.setPhoneDirect(individual.getPropertyValue(PHONE_DIRECT_PROPERTY));
		userSession.setCompany(individual.getPropertyValue(COMPANY_PROPERTY));
		userSession.setEmail(individual.getPropertyValue(EMAIL_PROPERTY));
		// Overwrites the country taken from the organisation, even when the individual's value is
		// empty.
		userSession.setCountry(individual.getPropertyValue(COUNTRY_PROPERTY));
		userSession.setUserId(individual.getId().getValue());
		userSession.setScreenName(individual.getPropertyValue(SCREEN_NAME));
		
		userSession.setAddress1(individual.getPropertyValue(ADDRESS_1));
		userSession.setAddress2(individual.getPropertyValue(ADDRESS_2));
		userSession.setAddress3(individual.getPropertyValue(ADDRESS_3));
		userSession.setTown(individual.getPropertyValue(TOWN));
		userSession.setCounty(individual.getPropertyValue(COUNTY));
		userSession.setPostCode(individual.getPropertyValue(POST_CODE));
		
		// If no authentication carries a username, the session's username is left as it was.
		Authentication authentication = findUsernameAuthentication(individual.getAuthentications());
		if(authentication!=null){
			userSession.setUsername(authentication.getUsername());
		}
			
		// The admin flag is fetched in its own try, so a failure leaves the personal fields above
		// in place.
		try{
			userSession.setInstitutionalAdministrator(icsApi.containsOrganisationAdministrator(userSession.getIcsSession()));
		} catch (Exception e){
			logError("Error setting institutional admin.", e);
		}

	}
	
	
	/**
	 * Returns the first authentication with a non-blank username, or null when the list is empty
	 * or none qualify.
	 */
	private Authentication findUsernameAuthentication(List<Authentication> authentications) {
		for (Authentication authentication : authentications) {
			if (StringUtils.isNotBlank(authentication.getUsername()))
				return authentication;
		}
		return null;
	}

	@Override
	public Identity findIdentityByUsername(Session session, String username)
			throws MultipleIdentityException, IcsException {
		// This and the following lookups add no logging or caching; errors reach the caller
		// unchanged.
		return icsApi.findIdentityByUsername(session, username);
	}

	@Override
	public Identity findIdentity(Session session, Id identityId) throws IcsException {
		return icsApi.findIdentity(session, identityId);
	}

	@Override
	public Session bindSession(String sessionId) throws InvalidSessionException,
			IcsException {
		return icsApi.bindSession(sessionId);
	}

	@Override
	public List<Identity> getIdentities(Session session, IdentityType identityType)
			throws IcsException {
		return icsApi.getIdentities(session, identityType);
	}

	public void setIcsApi(IcsApi icsApi) {
		this.icsApi = icsApi;
	}

	public void setEmailer(AdminEmailer emailer) {
		this.emailer = emailer;
	}

	public void setApplicationIdentityHelper(
			ApplicationIdentityHelper applicationIdentityHelper) {
		this.applicationIdentityHelper = applicationIdentityHelper;
	}
}
