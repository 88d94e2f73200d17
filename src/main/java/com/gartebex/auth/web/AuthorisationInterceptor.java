/*
 * Interceptor that, unless bypassed, asks authorisationService whether the shared userSession may
 * open the request URL, optionally including the query string. An optional application-level
 * handler may then refuse access too. On refusal, processFailedAuthorization turns the session
 * state into a specific exception. preHandle catches any exception and records the page as the
 * last page. If the cause is an InvalidSessionException, it resets the session and redirects.
 * Otherwise it delegates to the exception handler or rethrows.
 */
package com.gartebex.auth.web;

import com.gartebex.auth.AuthorisationService;
import com.gartebex.auth.UserSession;
import com.gartebex.auth.exception.AthensUserInstitutionalSubscriptionRequiredException;
import com.gartebex.auth.exception.AuthorisationException;
import com.gartebex.auth.exception.ContentNotIncludedInInstitutionalSubscriptionException;
import com.gartebex.auth.exception.ContentNotIncludedInSubscriptionException;
import com.gartebex.auth.exception.InstitutionalSubscriptionRequiredException;
import com.gartebex.auth.exception.LoginRequiredException;
import com.gartebex.auth.exception.SessionExpiredException;
import com.gartebex.auth.exception.SubscriptionRequiredException;
import com.gartebex.ics.net.InvalidSessionException;
import com.gartebex.utils.web.NavigationTracker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Responsible for checking the user's access to the requested URL and
 * throwing an appropriate exception in case of failure.
 *
 */
public class AuthorisationInterceptor extends HandlerInterceptorAdapter {
  private UserSession userSession;
  private NavigationTracker navigationTracker;
  private AuthorisationService authorisationService;
  private ApplicationAuthorisationRequestHandler appAuthRequestHandler;
  private AuthenticationExceptionHandler authExceptionHandler;
  private Bypasser authBypasser;
  /**
   * When true, a non-blank query string is included in the checked URL, so /a?b=1 is checked
   * instead of /a.
   */
  private Boolean appendQueryString = false;

  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

      if(authBypasser != null && authBypasser.shouldBypass(request)){
        return true;
      } 
      else {
        try {
            checkIfUserHasAccessToUrl(request);
            return true;
        } catch (Exception e) {
            // Recorded before any handling, so the redirect below and the exception handler can
            // both send the user back to this page.
            navigationTracker.setLastPage(request);
            // Only the direct cause is inspected. An InvalidSessionException nested deeper goes to
            // the handler instead.
            if(e.getCause() instanceof InvalidSessionException){
                // Session is no longer valid: reset it and retry the request
                userSession.reset();
                // The redirect target is whatever the tracker returns right after the setLastPage
                // call above.
                String url = navigationTracker.getLastPage(request);
                response.sendRedirect(url);
                return false;
            }
            if(authExceptionHandler != null) {
              return authExceptionHandler.handleException(request, response, e);
            } else {
              // Without a handler, the original exception is rethrown unchanged to Spring.
              throw e;
            }
        }
      }
  }

  protected void checkIfUserHasAccessToUrl(HttpServletRequest request) throws AuthorisationException {
      String url = request.getRequestURL().toString();
      String queryString = request.getQueryString();
      if (appendQueryString && StringUtils.isNotBlank(queryString))
        url = request.getRequestURL().append("?").append(queryString).toString();

      if(!authorisationService.hasAccessToUrl(userSession, url))
        processFailedAuthorization(request);
      if(appAuthRequestHandler != null)
        appAuthRequestHandler.handleAuthorisationRequest(userSession, url);
  }
  
  private void processFailedAuthorization(HttpServletRequest request)
  {
    // The checks run in order: an invalid requested session comes first, then institutional users,
    // then logged-in users, then ATHENS info, and otherwise login is required.
    if(request.getRequestedSessionId() != null && !request.isRequestedSessionIdValid()) {
      throw new SessionExpiredException();
    } else if(userSession.isInstitutionalUser()) {
      // For example, an institutional session with a product subscription that is refused a URL
      // gets ContentNotIncludedInInstitutionalSubscriptionException.
      if(userSession.hasSubscriptionToProduct()) {
        throw new ContentNotIncludedInInstitutionalSubscriptionException();
      } else {
        throw new InstitutionalSubscriptionRequiredException();
      }
    } else if(userSession.isLoggedIn()) {
      if(userSession.hasSubscriptionToProduct()) {
        throw new ContentNotIncludedInSubscriptionException();
      } else {
        throw new SubscriptionRequiredException();
      }
    } else if(userSession.getAthensUserInfo() != null) {
      // This covers a session that is not logged in but holds ATHENS user info.
      throw new AthensUserInstitutionalSubscriptionRequiredException();
    }

    // Reached only when none of the branches above threw.
    throw new LoginRequiredException();
  }


  public void setUserSession(UserSession userSession) {
	this.userSession = userSession;
  }

  public void setNavigationTracker(NavigationTracker navigationTracker) {
    this.navigationTracker = navigationTracker;
  }


  public void setAuthorisationService(AuthorisationService authorisationService) {
    this.authorisationService = authorisationService;
  }

  public void setAppAuthRequestHandler(ApplicationAuthorisationRequestHandler appAuthRequestHandler) {
    this.appAuthRequestHandler = appAuthRequestHandler;
  }

  public void setAuthBypasser(Bypasser authBypasser)  {
    this.authBypasser = authBypasser;
  }

  public void setAppendQueryString(Boolean appendQueryString) {
    this.appendQueryString = appendQueryString;
  }
  
  public UserSession getUserSession() {
    return userSession;
  }

  public void setAuthExceptionHandler(AuthenticationExceptionHandler authExceptionHandler)  {
    this.authExceptionHandler = authExceptionHandler;
  }
}
