/*
 * Handles a login form post. It reads the username and password through an encoding translator,
 * fixes the redirect page, authenticates when the session is not yet logged in and optionally sets
 * remember-me cookies. An already logged-in Athens user may instead be synced and sent to an
 * individual login page when the sync finds no individual account. The result is always a redirect
 * view.
 */
package com.gartebex.auth.web;

import com.gartebex.auth.AuthenticationService;
import com.gartebex.auth.CredentialSource;
import com.gartebex.auth.UserCredentials;
import com.gartebex.auth.UserSession;
import com.gartebex.auth.exception.InvalidCredentialsException;
import com.gartebex.i18n.RequestParameterEncodingTranslator;
import com.gartebex.ics.net.ApiReturnCode;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class LoginController extends CustomisableRedirectController {

        private AuthenticationService authenticationService;
        private LoginCookieManager loginCookieManager;
        private UserSession userSession;

        /**
         * Built once in the constructor and shared by every request for reading both credential
         * parameters.
         */
        private RequestParameterEncodingTranslator translator;

        private boolean athensMustLoginAsIndividual = false;
        private String athensIndividualLoginPage;

        public LoginController() {
                translator = new RequestParameterEncodingTranslator("ISO-8859-1", true);
                translator.setBrowserCharset("UTF-8");
        }

        @Override
        protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {

                String page = "";

                // Credentials are read first, so a blank username or password throws
                // InvalidCredentialsException before any redirect lookup or authentication.
                UserCredentials userCredentials = getUserCredentials(request);

                // The redirect page is chosen before authentication, so it reflects the navigation
                // state at the time of posting.
                page = getRedirectPage(request, response);

                if (!userSession.isLoggedIn()) {

                        // An exception from authenticate propagates out, so neither the credential
                        // source nor remember-me cookies are added.
                        authenticationService.authenticate(userSession, response, userCredentials);
                        userSession.addCredentialSource(CredentialSource.INDIVIDUAL);

                } else if (userSession.isAthensUser() && athensMustLoginAsIndividual) {
                        // A null result or the no-individual code replaces the redirect with the
                        // configured individual login page plus an athenError=yes flag.
                        ApiReturnCode code = authenticationService.syncAthensUser(userSession);
                        if (code == null || "ATHENS_USER_SYNC_NO_INDIVIDUAL".equalsIgnoreCase(code.toString())) {
                                page = athensIndividualLoginPage + "?athenError=yes";
                        }
                }

                // Remember-me cookies are written whenever the parameter is exactly "true", for
                // both a fresh login and an already logged-in session.
                String rememberme = request.getParameter("rememberme");
                if (rememberme != null && rememberme.equals("true")) {
                        loginCookieManager.addLoginCookies(userCredentials.getUsername(), userCredentials.getPassword(), response);
                }

                return new ModelAndView("redirect:" + page);

        }

        private UserCredentials getUserCredentials(HttpServletRequest request) throws InvalidCredentialsException, UnsupportedEncodingException {

                String username = translator.getRequestParameter(request, "username");
                String password = translator.getRequestParameter(request, "password");

                // Whitespace-only values count as missing, but non-blank values are passed on
                // untrimmed.
                if (username == null || username.trim().length() == 0 || password == null || password.trim().length() == 0) {
                        throw new InvalidCredentialsException();
                }

                return new UserCredentials(username, password);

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

}
