/*
 * Handles the Athens login callback. The service parses the request into user info. A logged-in
 * user is checked against athensResources, authenticated onto the shared UserSession and
 * redirected to the last tracked page, or to the individual login page when the individual-login
 * flag is on. A user who is not logged in is redirected to the Athens login URL. setAthensService
 * must run before setOpenAthensServiceResource.
 */
package com.gartebex.auth.web;

import com.gartebex.athens.OpenAthensService;
import com.gartebex.athens.OpenAthensUserInfo;
import com.gartebex.auth.AuthenticationService;
import com.gartebex.auth.UserSession;
import com.gartebex.auth.exception.AthensUserInstitutionalSubscriptionRequiredException;
import com.gartebex.ics.net.ApiReturnCode;
import com.gartebex.utils.web.NavigationTracker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * The controller for the callback URL which the auth agent redirects to after a successful/failed Athens login action.
 *
 */
public class OpenAthensController extends AbstractController {

	private OpenAthensService athensService;
	private AuthenticationService authenticationService;
	private UserSession userSession;
	private NavigationTracker navigationTracker;
	
	/**
	 * Resource identifiers passed to checkAuthorisation; the outcome is read back from the user
	 * info's isAuthorised flag.
	 */
	private String [] athensResources;
	
	/**
	 * Off by default, so authenticated Athens users return to their last page and no sync is done.
	 */
	private boolean athensMustLoginAsIndividual = false;
	private String athensIndividualLoginPage;

	private static final Logger LOG = Logger.getLogger(OpenAthensController.class);

	@Override
	protected ModelAndView handleRequestInternal(	HttpServletRequest request, HttpServletResponse response) throws Exception {
	
		ModelAndView mav = null;
		LOG.debug("In the Open athens controller");

		// Get the info passed back from the auth agent..
		OpenAthensUserInfo openAthensUserInfo = athensService.parseAthensCallbackUrlResponse(request);

		// When not logged in, the else branch sends the browser to the Athens login URL instead.
		if (athensService.isLoggedIn(openAthensUserInfo)) {

			// checkAuthorisation reports through openAthensUserInfo rather than a return value, so
			// the isAuthorised check must follow it.
			athensService.checkAuthorisation(openAthensUserInfo,athensResources);

			if(!openAthensUserInfo.isAuthorised()){
				// Throwing here stops before authenticateAthensUser, so an unauthorised user gets
				// no credentials on the session.
				throw new AthensUserInstitutionalSubscriptionRequiredException();
			}
			
			//Populate the credentials on the user session
			authenticationService.authenticateAthensUser(userSession, 	response, openAthensUserInfo);			
			// Default target, which the individual-login branch below may overwrite.
			String redirectPage = navigationTracker.getLastPage(request);
			//NO MATTER WHERE THEY CAME FROM, if they're an Athens User and we care about this we need to reroute to the individual login page
			if(userSession.isAthensUser() && athensMustLoginAsIndividual){
				// A null result gives athenError=yes. A code whose text is
				// ATHENS_USER_SYNC_NO_INDIVIDUAL in any case gives athenIndividualLogin=yes. Any
				// other code keeps the last page. Example: context path /app, page /login.html and
				// a null code give /app/login.html?athenError=yes.
				ApiReturnCode code = authenticationService.syncAthensUser(userSession);
				if(code == null){
					redirectPage = request.getContextPath() +  athensIndividualLoginPage +"?athenError=yes";
				}
				else if("ATHENS_USER_SYNC_NO_INDIVIDUAL".equalsIgnoreCase(code.toString())){
					redirectPage = request.getContextPath() +  athensIndividualLoginPage + "?athenIndividualLogin=yes";
				}
			}			
			mav = new ModelAndView(new RedirectView(redirectPage));
		}
		else{
			LOG.debug("Redirecting to athens logging page via Auth Gateway");
			String redirectUrl = athensService.getAthensLoginUrl();

			mav = new ModelAndView(new RedirectView(redirectUrl));
		}
		return mav;
	}



	public void setAthensService(OpenAthensService athensService) {
		this.athensService = athensService;
	}

	public void setOpenAthensServiceResource(String athensResource) {
		// Passes the value straight to the service without storing it, so athensService must
		// already be set or this throws NullPointerException.
		athensService.setProductPrefix(athensResource);
	}

	public void setAuthenticationService(
			AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}

	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}

	public void setNavigationTracker(NavigationTracker navigationTracker) {
		this.navigationTracker = navigationTracker;
	}

	public void setAthensResources(String[] athensResources) {
		this.athensResources = athensResources;
	}



	public boolean isAthensMustLoginAsIndividual() {
		return athensMustLoginAsIndividual;
	}



	public void setAthensMustLoginAsIndividual(boolean athensMustLoginAsIndividual) {
		this.athensMustLoginAsIndividual = athensMustLoginAsIndividual;
	}



	public String getAthensIndividualLoginPage() {
		return athensIndividualLoginPage;
	}



	public void setAthensIndividualLoginPage(String athensIndividualLoginPage) {
		this.athensIndividualLoginPage = athensIndividualLoginPage;
	}



	public OpenAthensService getAthensService() {
		return athensService;
	}



	public AuthenticationService getAuthenticationService() {
		return authenticationService;
	}



	public UserSession getUserSession() {
		return userSession;
	}



	public NavigationTracker getNavigationTracker() {
		return navigationTracker;
	}



	public String[] getAthensResources() {
		return athensResources;
	}

}
