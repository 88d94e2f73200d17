package com.gartebex.persistence.xml.xhive;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Spring handler interceptor that invalidates the X-Hive session if
 * an exception is thrown by the request handler.
 */
public class XhiveSessionInvalidator extends HandlerInterceptorAdapter {

    private static final Logger LOG = Logger.getLogger(XhiveSessionInvalidator.class);

    private XhiveSessionManager sessionManager;
    
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // Only a handler exception triggers this. The session is marked rollback-only but not
        // closed, so the later closeSession rolls back instead of committing. If the session is
        // already closed, this throws IllegalStateException.
        if (ex != null) {
            LOG.debug("Have exception, invalidating X-Hive session");
            sessionManager.invalidateSession();
        }
    }

    /** @param sessionManager the sessionManager to set */
    public void setSessionManager(XhiveSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

}
