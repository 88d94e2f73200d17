/*
 * Spring MVC controller for the ATHENS login round trip. It parses the callback request into
 * AthensUserInfo. If that info is not logged in, it redirects to the ATHENS login URL built from
 * this request's URL. If it is logged in, it checks access to the configured resources,
 * authenticates the shared userSession, logs the access and redirects to the last tracked page.
 * When individual login is required, the outcome of an ATHENS user sync may send the user to the
 * individual login page instead. All collaborators arrive through setters and must be set before
 * the first request.
 */
package com.gartebex.auth.web;

import com.gartebex.athens.AthensException;
import com.gartebex.athens.AthensService;
import com.gartebex.athens.AthensUserInfo;
import com.gartebex.auth.AuthenticationService;
import com.gartebex.auth.UserSession;
import com.gartebex.auth.exception.AthensUserInstitutionalSubscriptionRequiredException;
import com.gartebex.ics.net.ApiReturnCode;
import com.gartebex.utils.web.NavigationTracker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.athensams.client.Authenticated;
import net.athensams.client.InvalidTokenException;
import net.athensams.client.NoResourceAccessException;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.servlet.view.RedirectView;

public class AthensController extends AbstractController
{
	private AthensService athensService;
	private AuthenticationService authenticationService;
	private UserSession userSession;
	private NavigationTracker navigationTracker;
	/**
	 * The same resource list is passed to checkAuthorisation and to Authenticated.log, so it
	 * governs both access and logging.
	 */
	private String[] athensResources;
	/**
	 * When true, an ATHENS user is synced after login and may be redirected to
	 * athensIndividualLoginPage rather than to the last page.
	 */
	private boolean athensMustLoginAsIndividual = false;
	/**
	 * Appended to the context path ahead of a query flag. For example, context /app and page
	 * /login gives /app/login?athenError=yes.
	 */
	private String athensIndividualLoginPage;

	@Override
	protected ModelAndView handleRequestInternal(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
  	ModelAndView mav = null;
  	AthensUserInfo athensUserInfo = athensService.parseAthensCallbackUrl(request);
  	// The branch depends only on the parsed callback info: a logged-in user is authorised here,
  	// and anyone else is sent to ATHENS to log in.
  	if(athensService.isLoggedIn(athensUserInfo))
	  {
  		// Logged in to ATHENS
  		Authenticated authenticatedUser = null;
  		try
  		{
  			authenticatedUser = athensService.checkAuthorisation(athensUserInfo, request, 
  					athensResources);
  		}
  		catch(AthensException e)
  		{
  			// The ATHENS client failure is identified by the wrapped cause. A null or unrecognised
  			// cause falls through to the rethrow.
  			Throwable cause = e.getCause();
  			if(cause instanceof NoResourceAccessException)
  			{
  				throw new AthensUserInstitutionalSubscriptionRequiredException();
  			}
  			else if(cause instanceof InvalidTokenException)
  			{
  				String tokenExpiredUrl = athensService.getTokenExpiredUrl(request.getRequestURL().toString());
  				response.sendRedirect(tokenExpiredUrl);
  				// Returning null tells Spring the response is already complete, because the
  				// redirect has been sent and no view is rendered.
  				return null;
  			}
  			else
  			{
  				throw e;
  			}
  		}
  		
    	// Every catch path above throws or returns, so authenticatedUser is non-null here. If
    	// authentication throws, the access is not logged.
    	authenticationService.authenticateAthensUser(userSession, response, athensUserInfo);
    	authenticatedUser.log(athensResources);

    	String redirectPage = navigationTracker.getLastPage(request);
    	
    	if(userSession.isAthensUser()) {
      	if(athensMustLoginAsIndividual) {
		    	ApiReturnCode code = authenticationService.syncAthensUser(userSession);
		    	// A null sync result is treated as an error, sending the user to the individual
		    	// login page with athenError=yes.
		    	if(code == null) {
		    		redirectPage = request.getContextPath() + athensIndividualLoginPage + "?athenError=yes";
		    	} else {
			    	// The code is compared by its string form, ignoring case. Any other code
			    	// leaves the redirect on the last tracked page.
			    	if("ATHENS_USER_SYNC_NO_INDIVIDUAL".equalsIgnoreCase(code.toString())) {
			    		redirectPage = request.getContextPath() + athensIndividualLoginPage + "?athenIndividualLogin=yes";
			    	}
		    	}
      	}
    	}
    	
    	mav = new ModelAndView(new RedirectView(redirectPage));	    		
	  } 
	  else 
	  {
	  	// The URL of the current request is handed to getAthensLoginUrl to build the login
	  	// redirect.
	  	String requestUrl = request.getRequestURL().toString();
	  	String redirectUrl = athensService.getAthensLoginUrl(requestUrl);
	    mav = new ModelAndView(new RedirectView(redirectUrl));
	  }
		return mav;
	}

	public void setAthensService(AthensService athensService)
	{
		this.athensService = athensService;
	}

	public void setAuthenticationService(AuthenticationService authenticationService)
	{
		this.authenticationService = authenticationService;
	}

	public void setUserSession(UserSession userSession)
	{
		this.userSession = userSession;
	}

	public void setNavigationTracker(NavigationTracker navigationTracker)
	{
		this.navigationTracker = navigationTracker;
	}

	public void setAthensResources(String[] athensResources)
	{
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

	public AthensService getAthensService() {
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
