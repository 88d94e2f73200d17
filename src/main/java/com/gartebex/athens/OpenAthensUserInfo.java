package com.gartebex.athens;

import java.util.List;

/**
 * An OpenAthens user as the auth gateway reports them: besides the Athens details, the user's
 * entitlements, the resource accessed, and whether the user is authorised for this product.
 */
public class OpenAthensUserInfo extends AthensUserInfo {

	private static final long serialVersionUID = 6106470170593462571L;

	/**
	 * These are null until set, as with the inherited fields.
	 */
	private List<String> athensEntitlements;
	private String resourceAccessed;
	/**
	 * This is false until set, so info the gateway never marked stays unauthorised.
	 */
	private boolean authorised;

	/**
	 * Empty info, like the AthensUserInfo one: all fields are null and the user is not authorised.
	 */
	public OpenAthensUserInfo() {
	}

	public OpenAthensUserInfo(String givenAthensUsername) {
		super(givenAthensUsername);
	}

	public List<String> getAthensEntitlements() {
		return athensEntitlements;
	}

	public void setAthensEntitlements(List<String> athensEntitlements) {
		this.athensEntitlements = athensEntitlements;
	}

	public String getResourceAccessed() {
		return resourceAccessed;
	}

	public void setResourceAccessed(String resourceAccessed) {
		this.resourceAccessed = resourceAccessed;
	}

	public boolean isAuthorised() {
		return authorised;
	}

	public void setAuthorised(boolean authorised) {
		this.authorised = authorised;
	}
}
