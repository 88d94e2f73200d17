/*
 * Reads, writes and clears this module's cookies. These are the remember-me username and password
 * cookies and an application identity cookie, plus removal of named Athens cookies and the doc2doc
 * cookie. Cookie names are injected through setters and must be set before use, and every cookie
 * is scoped to path "/". Removal sends a same-named cookie with an empty value and max age 0,
 * which the browser treats as a deletion.
 */
package com.gartebex.auth.web;

import com.gartebex.utils.BMJCipher;
import com.gartebex.utils.UTF8Encoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class LoginCookieManager {

    private static final Logger LOG = Logger.getLogger(LoginCookieManager.class);

    private String usernameCookieName;
    private String passwordCookieName;
    private String applicationCookieName;

	/**
	 * Exposed only through its getter and setter; no method of this class reads it.
	 */
	private String loginCookieIdDelimeter = "|";

    private String doc2docCookieName;

    /**
     * Sets the lifetime of the remember-me cookies. With the default of 365, the max age is
     * 365*60*60*24 = 31,536,000 seconds.
     */
    private int cookieExpiryDays = 365;

    /**
     * The two cookies are added together or not at all. createPasswordCookie returns null when
     * encryption yields null, and then neither cookie is sent.
     */
    public void addLoginCookies(String username, String password, HttpServletResponse response) {

        Cookie usernameCookie = createUsernameCookie(username);
        Cookie passwordCookie = createPasswordCookie(password);

        if (usernameCookie != null && passwordCookie != null) {
            LOG.debug("Setting login cookies for user " + username);
            response.addCookie(usernameCookie);
            response.addCookie(passwordCookie);
        }

    }

    public void removeAthensCookies(HttpServletResponse response, String[] cookieNames) {

        for (String cookieName : cookieNames) {

            Cookie athensCookie = new Cookie(cookieName, "");
            // Max age 0 asks the browser to delete the cookie. The path "/" must match the path
            // the cookie was set with for the deletion to apply.
            athensCookie.setMaxAge(0);
            athensCookie.setPath("/");
            response.addCookie(athensCookie);

        }

    }

    public void removeLoginCookies(HttpServletResponse response) {

        LOG.debug("Removing login cookies for current user");

        Cookie usernameCookie = new Cookie(getUsernameCookieName(), "");
        usernameCookie.setMaxAge(0);
        usernameCookie.setPath("/");
        response.addCookie(usernameCookie);

        Cookie passwordCookie = new Cookie(getPasswordCookieName(), "");
        passwordCookie.setMaxAge(0);
        passwordCookie.setPath("/");
        response.addCookie(passwordCookie);

    }

    /**
     * Blank identity IDs are ignored. Max age -1 makes a session cookie, which the browser
     * discards when it closes.
     */
    public void addApplicationCookie(HttpServletResponse response, String identityId) {


        if (StringUtils.isNotBlank(identityId)) {

            Cookie appCookie = new Cookie(getApplicationCookieName(), identityId);
            appCookie.setPath("/");
            appCookie.setMaxAge(-1);

            response.addCookie(appCookie);

        }
    }

    public void removeApplicationCookie(HttpServletResponse response) {

        Cookie bpwebCookie = new Cookie(getApplicationCookieName(), "");
        bpwebCookie.setPath("/");
        bpwebCookie.setMaxAge(0);
        response.addCookie(bpwebCookie);

    }

    public void removeDoc2docCookie(HttpServletResponse response) {

        Cookie doc2docWebCookie = new Cookie(getDoc2docCookieName(), "");
        doc2docWebCookie.setPath("/");
        doc2docWebCookie.setMaxAge(0);
        response.addCookie(doc2docWebCookie);

    }

    /**
     * Clears only the application and remember-me cookies. The Athens and doc2doc cookies are
     * removed by their own methods.
     */
    public void removeAllCookies(HttpServletResponse response) {

        removeApplicationCookie(response);
        removeLoginCookies(response);
        
    }

    /**
     * Returns the URL-decoded username, or null when the cookie is absent.
     */
    public String getUsernameFromLoginCookie(HttpServletRequest request) {

        String username = null;
        Cookie usernameCookie = getCookie(getUsernameCookieName(), request);

        if (usernameCookie != null) {

            String encodedUsername = usernameCookie.getValue();

            if (encodedUsername != null) {
                username = UTF8Encoder.decodeUrl(encodedUsername);
            }

        }

        return username;

    }

    /**
     * Returns the decrypted password, or null when the cookie is absent. The result for a value
     * that cannot be decrypted depends on the cipher class.
     */
    public String getPasswordFromLoginCookie(HttpServletRequest request) {

        String password = null;
        Cookie passwordCookie = getCookie(getPasswordCookieName(), request);

        if (passwordCookie != null) {

            String encryptedPassword = passwordCookie.getValue();

            if (encryptedPassword != null) {
                password = BMJCipher.decrypt(encryptedPassword);
            }

        }

        return password;

    }

    protected Cookie createUsernameCookie(String username) {

        // The username is URL-encoded because cookie values cannot hold characters such as spaces,
        // commas or semicolons. getUsernameFromLoginCookie reverses this.
        String encodedUsername = UTF8Encoder.encodeUrl(username);
        Cookie usernameCookie = new Cookie(getUsernameCookieName(), encodedUsername);
        // The product is computed in int, so a cookieExpiryDays above 24,855 overflows and gives a
        // wrong max age.
        usernameCookie.setMaxAge(cookieExpiryDays * 60 * 60 * 24);
        usernameCookie.setPath("/");

        return usernameCookie;

    }

    protected Cookie createPasswordCookie(String password) {

        String encryptedPassword = BMJCipher.encrypt(password);

        Cookie passwordCookie = null;

        if (encryptedPassword != null) {
        	
            passwordCookie = new Cookie(getPasswordCookieName(), encryptedPassword);
            passwordCookie.setMaxAge(cookieExpiryDays * 60 * 60 * 24);
            passwordCookie.setPath("/");
            // The secure flag makes the browser send the password cookie only over HTTPS. The
            // username cookie has no such flag.
            passwordCookie.setSecure(true);
            
        }

        return passwordCookie;
        
    }

    /**
     * Performs a linear search that returns the first cookie whose name matches exactly, including
     * case. It returns null when the request carries no cookies.
     */
    private Cookie getCookie(String cookieName, HttpServletRequest request) {

        Cookie cookieToReturn = null;
        Cookie[] cookies = request.getCookies();

        if (cookies != null) {

            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(cookieName)) {
                    cookieToReturn = cookie;
                    break;
                }
            }
        }

        return cookieToReturn;

    }

    public void setCookieExpiryDays(int cookieExpiryDays) {
        this.cookieExpiryDays = cookieExpiryDays;
    }

    public void setUsernameCookieName(String usernameCookieName) {
        this.usernameCookieName = usernameCookieName;
    }

    public void setPasswordCookieName(String passwordCookieName) {
        this.passwordCookieName = passwordCookieName;
    }

    public void setApplicationCookieName(String applicationCookieName) {
        this.applicationCookieName = applicationCookieName;
    }

	public void setLoginCookieIdDelimeter(String loginCookieIdDelimeter) {
		this.loginCookieIdDelimeter = loginCookieIdDelimeter;
	}

	public String getLoginCookieIdDelimeter() {
		return loginCookieIdDelimeter;
	}

    public void setDoc2docCookieName(String doc2docCookieName) {
        this.doc2docCookieName = doc2docCookieName;
    }

    protected String getUsernameCookieName() {
        return usernameCookieName;
    }

    protected String getPasswordCookieName() {
        return passwordCookieName;
    }

    protected String getApplicationCookieName() {
        return applicationCookieName;
    }

    public String getDoc2docCookieName() {
        return doc2docCookieName;
    }

}
