package com.gartebex.persistence.xml.xhive;

import com.xhive.core.interfaces.XhiveSessionIf;

import java.util.Map;

/**
 * Defines data source code which creates a session based on minimal data needed
 * to create sessions. It specifically holds no validation policy, and it can be
 * implemented simply by throwing exceptions when sessions cannot be created due
 * to implementation details.
 */
public interface XhiveDataSource {
    /**
     * Implementations signal failure by throwing exceptions; FailoverXhiveDataSource maps the
     * driver's error codes to failover actions.
     */
    public XhiveSessionIf createSession(String username, String password, String databaseName) throws Exception;

    public Map<String, Number> getStatistics() throws Exception;

    public String getLocation() throws Exception;

}
