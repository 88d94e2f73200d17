/*
 * Populates a UserSession from personal and corporate identities.
 */
package com.gartebex.auth;

import com.gartebex.ics.model.Identity;

public interface ApplicationIdentityHelper {

	public void populateIdentity(UserSession userSession, Identity personal, final Identity corporate);

}
