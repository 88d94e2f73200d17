package com.gartebex.auth;

import com.gartebex.athens.AthensUserInfo;
import com.gartebex.ics.model.Identity;
import com.gartebex.ics.net.Session;
import com.gartebex.openurl.OpenURLInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application user session. Stored on the Http Session and contains all
 * relevant data to the current session.
 * 
 */
public class UserSession implements Serializable {

	/**
	 * Every non-transient field is serialized with the HTTP session. Any type added as a field
	 * must be Serializable for the session to be stored. Changing this id stops previously
	 * serialized sessions from being read back.
	 */
	private static final long serialVersionUID = -3239108102589785723L;
	private Session icsSession;
	private boolean loggedIn;
	private boolean roamedIn;
	private String username;
	/**
	 * The password is held as given; toString masks it with asterisks.
	 */
	private String password;
	private String name;
	private String forename;
	private String familyName;
	private String title;
	private String phoneDirect;
	private String company;
	private String email;
	private String userId;
	private String address1;
	private String address2;
	private String address3;
	private String town;
	private String county;
	private String country;
	private String postCode;
	private boolean institutionalUser;
	private boolean institutionalAdministrator;
	private String institutionId;
	private String institutionName;
	private String institutionLogoPath;
	private String institutionWebsite;
	private boolean martindaleUser;
	private boolean learningUser;
	private boolean bnfUser;
	private OpenURLInfo openUrlInfo;
	private AthensUserInfo athensUserInfo;
	/**
	 * Null means not yet loaded, and the identity checks in IcsIdentityService load it lazily. A
	 * non-null empty list counts as loaded and is not fetched again.
	 */
	private List<Identity> identityList;
	private List<Identity> loggableIdentityList;
	private boolean shibbolethUser;
	private String screenName;
	private List<CredentialSource> credentialSourceList;
	private List<AuthenticationSource> authenticationSourceList;
	private boolean hasSubscriptionToProduct;
	
	/**
	 * Sets up the credential and authentication source lists.
	 */
	public UserSession() {
		// The applicationDataMap initializer runs before this body even though it is declared
		// below.
		init();
	}

	/**
	 * reset clears this map in place rather than replacing it. A reference obtained from
	 * getApplicationDataMap therefore stays attached and sees the cleared contents.
	 */
	private Map<String, Object> applicationDataMap = new HashMap<String, Object>();
	/**
	 * Not touched by reset, so the dirty flag survives a reset.
	 */
	private boolean dirty;

	/**
	 * Resets the session values and clears the Application Data Map.
	 */
	public void reset() {
		icsSession = null;
		loggedIn = false;
		roamedIn = false;
		username = null;
		password = null;
		name = null;
		forename = null;
		familyName = null;
		title = null;
		phoneDirect = null;
		company = null;
		email = null;
		userId = null;
		address1 = null;
		address2 = null;
		address3 = null;
		town = null;
		county = null;
		country = null;
		postCode = null;
		bnfUser = false;
		martindaleUser = false;
		learningUser = false;
		shibbolethUser = false;
		institutionalUser = false;
		institutionalAdministrator = false;
		institutionId = null;
		// Reset to an empty string rather than null, so toString prints an empty institution name.
		institutionName = "";
		institutionLogoPath = null;
		openUrlInfo = null;
		institutionWebsite = null;
		athensUserInfo = null;
		identityList = null;
		loggableIdentityList = null;
		hasSubscriptionToProduct = false;
		screenName = null;
		screenName = null;		
		applicationDataMap.clear();
		// init replaces both source lists with new ones holding only ICS. Lists obtained earlier
		// from getCredentialSource or getAuthenticationSource keep their old entries.
		init();
	}

	private void init() {
		credentialSourceList = new ArrayList<CredentialSource>();
		authenticationSourceList = new ArrayList<AuthenticationSource>();
		/*
		 By default, a user is previously un-authenticated, hence their default authentication source is ICS.
		 */
		addAuthenticationSource(AuthenticationSource.ICS);
	}
	
	/**
	 * Resets the cached identity lists. Can be used if the user's identities change - for example one identity
	 * is joined to another.
	 */
	public void resetCachedIdentityLists() {
		// Only the identity caches are cleared, so the next identity check reloads them from ICS.
		// Other session data stays.
		identityList = null;
		loggableIdentityList = null;		
	}

	
	
	public Session getIcsSession() {
		return icsSession;
	}
	public void setIcsSession(Session icsSession) {
		this.icsSession = icsSession;
	}
	public boolean isLoggedIn() {
		return loggedIn;
	}
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	
	public boolean isRoamedIn() {
		return roamedIn;
	}

	public void setRoamedIn(boolean roamedIn) {
		this.roamedIn = roamedIn;
	}

	
	
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getForename() {
		return forename;
	}
	public void setForename(String forename) {
		this.forename = forename;
	}	
	public String getFamilyName() {
		return familyName;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	public String getPhoneDirect() {
		return phoneDirect;
	}
	public void setPhoneDirect(String phoneDirect) {
		this.phoneDirect = phoneDirect;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	
	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	
	public AthensUserInfo getAthensUserInfo() {
		return athensUserInfo;
	}

	public void setAthensUserInfo(AthensUserInfo athensUserInfo) {
		this.athensUserInfo = athensUserInfo;
	}
	@Deprecated
	public boolean isMartindaleUser() {
		return martindaleUser;
	}
	@Deprecated
	public void setMartindaleUser(boolean martindaleUser) {
		this.martindaleUser = martindaleUser;
	}
	@Deprecated
	public boolean isBnfUser() {
		return bnfUser;
	}
	@Deprecated
	public void setBnfUser(boolean bnfUser) {
		this.bnfUser = bnfUser;
	}
	public boolean isInstitutionalUser() {
		return institutionalUser;
	}
	public void setInstitutionalUser(boolean institutionalUser) {
		this.institutionalUser = institutionalUser;
	}
	public boolean isInstitutionalAdministrator() {
		return institutionalAdministrator;
	}
	public void setInstitutionalAdministrator(boolean institutionalAdministrator) {
		this.institutionalAdministrator = institutionalAdministrator;
	}
	@Deprecated
	public boolean isDrugLinksEnabled(){
		// True when either deprecated product flag is set.
		return isBnfUser() || isMartindaleUser();
	}
	public String getInstitutionId() {
		return institutionId;
	}
	public void setInstitutionId(String institutionId) {
		this.institutionId = institutionId;
	}
	public String getInstitutionName() {
		return institutionName;
	}
	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}
	public String getInstitutionWebsite() {
		return institutionWebsite;
	}
	public void setInstitutionWebsite(String institutionWebsite) {
		this.institutionWebsite = institutionWebsite;
	}
	public OpenURLInfo getOpenUrlInfo() {
		return openUrlInfo;
	}
	public void setOpenUrlInfo(OpenURLInfo openUrlInfo) {
		this.openUrlInfo = openUrlInfo;
	}
	public String getInstitutionLogoPath() {
		return institutionLogoPath;
	}
	public void setInstitutionLogoPath(String institutionLogoPath) {
		this.institutionLogoPath = institutionLogoPath;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<Identity> getIdentityList() {
		return identityList;
	}
	public void setIdentityList(List<Identity> identityList) {
		this.identityList = identityList;
	}
	public boolean isLearningUser() {
		return learningUser;
	}
	public void setLearningUser(boolean learningUser) {
		this.learningUser = learningUser;
	}
	
	/**
	 * @return the dirty
	 */
	public boolean isDirty() {
		return dirty;
	}
	/**
	 * @param dirty the dirty to set
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	
	
	/**
	 * @return the screenName
	 */
	public String getScreenName() {
		return screenName;
	}
	/**
	 * @param screenName the screenName to set
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
		
	public String getAddress1() {
		return address1;
	}


	public void setAddress1(String address1) {
		this.address1 = address1;
	}


	public String getAddress2() {
		return address2;
	}


	public void setAddress2(String address2) {
		this.address2 = address2;
	}


	public String getAddress3() {
		return address3;
	}


	public void setAddress3(String address3) {
		this.address3 = address3;
	}


	public String getTown() {
		return town;
	}


	public void setTown(String town) {
		this.town = town;
	}


	public String getCounty() {
		return county;
	}


	public void setCounty(String county) {
		this.county = county;
	}


	/**
	 * Generic method for storing application specific data on this user session.
	 * Key and Value are rather self-explanatory.
	 * @param key
	 * @param value
	 */
	public void storeApplicationData(String key, Object value){
		applicationDataMap.put(key, value);
	}
	
	/**
	 * Generic method for retrieving application specific data on this user session.
	 * Returns the object stored against the supplied key.
	 * @param key The key to the object to retrieve.
	 * @return The stored Object.
	 */
	public Object getApplicationData(String key){
		return applicationDataMap.get(key);
	}

	/**
	 * Determines if this is Athens linked - does the user authenticate themselves through the athens system ?
	 * @return True if they are athens authenticated.
	 */
	public boolean isAthensUser() {
		// Derived only from the presence of Athens details, so setting them to null makes the user
		// non-Athens.
		return athensUserInfo!=null;
	}
	
	/**
	 * Determines if this is a Shibboleth user.
	 * @return True if the user is flagged as a Shibboleth user.
	 */
	public boolean isShibbolethUser() {
		return shibbolethUser;
	}
	
	public void setShibbolethUser(boolean shibbolethUser) {
		this.shibbolethUser = shibbolethUser;
	}

	/**
	 * Returns a String representation of this UserSession. Includes the ICS session id and
	 * basic individual and institution details if available.
	 * @return string representation.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("User Session - ");
		
		//If ICS Session hasn't yet been established, we haven't logged in yet.
		if(getIcsSession()!=null){
			// Only the session id, name, username and institution name are printed; the password
			// never is.
			sb.append("ICS Session : "+getIcsSession().getId()+"\n");
			sb.append("Individual Details:\n");
			sb.append("Name: "+getForename()+" "+getFamilyName()+"\n");
			sb.append("Uid/pwd: "+getUsername()+"/"+"********"+"\n\n");			
			sb.append("Institution Details:\n");
			sb.append("Name: "+getInstitutionName()+"\n");
		}else{
			sb.append("ICS Session not yet established.\n");
		}
		return sb.toString();		
	}

	public boolean hasSubscriptionToProduct() {
		return hasSubscriptionToProduct;
	}

	public void setHasSubscriptionToProduct(boolean hasSubscriptionToProduct) {
		this.hasSubscriptionToProduct = hasSubscriptionToProduct;
	}

	public List<Identity> getLoggableIdentityList() {
		return loggableIdentityList;
	}

	public void setLoggableIdentityList(List<Identity> loggableIdentityList) {
		this.loggableIdentityList = loggableIdentityList;
	}

	/**
	 * Returns the live map, so changes made through it alter the session's data.
	 */
	public Map<String, Object> getApplicationDataMap() {
		return applicationDataMap;
	}

	/**
	 * Returns the live list; callers' changes affect this session.
	 */
	public List<CredentialSource> getCredentialSource(){
		return credentialSourceList;
	}
	
	public void addCredentialSource(CredentialSource credentialSource){
		credentialSourceList.add(credentialSource);
	}

	public List<AuthenticationSource> getAuthenticationSource() {
		return authenticationSourceList;
	}

	/**
	 * Duplicates are allowed. After construction or reset the list always starts with ICS.
	 */
	public void addAuthenticationSource(AuthenticationSource authSource) {
		authenticationSourceList.add(authSource);
	}
}
