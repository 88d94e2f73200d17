/*
 * Logs the current user out and redirects. Users with Athens info go to the Athens service's
 * logout URL; all others go to the navigation tracker's default home page. After the target is
 * chosen, it calls the authentication service's logout, clears the application and remember-me
 * cookies, and invalidates the HTTP session.
 */
package com.gartebex.auth.web;

import com.gartebex.athens.AthensService;
import com.gartebex.auth.AuthenticationService;
import com.gartebex.auth.UserSession;
import com.gartebex.utils.web.NavigationTracker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;

public class LogoutController extends AbstractController {

    private LoginCookieManager loginCookieManager;
    private UserSession userSession;
    private AuthenticationService authenticationService;
    private AthensService athensService;

    private NavigationTracker navigationTracker;

    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {

        ModelAndView mav = null;

        // The target is chosen first, while the session still holds the Athens info checked here.
        // Logout, cookie removal and invalidation all run afterwards.
        if (userSession.getAthensUserInfo() != null) {

            // If we're logging out someone who is an Athens user then redirect them to
            // the Athens logout URL
            mav = new ModelAndView("redirect:" + athensService.getLogoutUrl());

        } else {

            mav = new ModelAndView("redirect:" + navigationTracker.getDefaultHomePage(request));

        }

        // Logout runs before the session is invalidated, so it still has the user session to work
        // on.
        authenticationService.logout(userSession, response);

        loginCookieManager.removeAllCookies(response);

        // Called with no argument, getSession creates a session if none exists. Invalidation then
        // drops every attribute stored in it.
        HttpSession session = request.getSession();

        if (session != null) {
            session.invalidate();
        }

        return mav;

    }

    public void setLoginCookieManager(LoginCookieManager loginCookieManager) {
        this.loginCookieManager = loginCookieManager;
    }

    public void setAuthenticationService(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public void setNavigationTracker(NavigationTracker navigationTracker) {
        this.navigationTracker = navigationTracker;
    }

    public void setAthensService(AthensService athensService) {
        this.athensService = athensService;
    }

    public LoginCookieManager getLoginCookieManager() {
        return loginCookieManager;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public AuthenticationService getAuthenticationService() {
        return authenticationService;
    }

    public AthensService getAthensService() {
        return athensService;
    }

    public NavigationTracker getNavigationTracker() {
        return navigationTracker;
    }

}
