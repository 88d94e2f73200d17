/*
 * Handles authentication failures by sending 401 with a WWW-Authenticate BASIC header and
 * returning false, so the calling interceptor stops the request. The exception itself is ignored.
 */
package com.gartebex.auth.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Responds with a Basic Authentication challenge when authentication fails.
 */
public class BasicAuthChallenger implements AuthenticationExceptionHandler {
  @Override
  public boolean handleException(HttpServletRequest req, HttpServletResponse res, Exception e) throws Exception {
    res.setHeader("WWW-Authenticate", "BASIC");
    res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    return false;
  }
}
