package com.gartebex.persistence.xml.xhive;

import com.gartebex.persistence.failover.FailoverDataSourceAction;
import com.gartebex.persistence.failover.FailoverDataSourceInvalidException;
import com.gartebex.persistence.failover.FailoverDataSourceProvider;
import com.gartebex.persistence.failover.FailoverDataSourceUnrecoverableException;
import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.error.XhiveException;

import java.util.Map;

/**
 * An XHive Data Source implementation that will use the given FailoverProvider
 * to provide access to other XHive data source implementations in the event of
 * various failures.
 *
 * @see FailoverDataSourceProvider
 *
 */
public class FailoverXhiveDataSource implements XhiveDataSource {

    /**
     * Must be set before use; every call goes through the provider's retry and failover logic.
     */
    private FailoverDataSourceProvider<XhiveDataSource> dataSourceProvider;

    @Override
    public XhiveSessionIf createSession(String username, String password, String databaseName) throws Exception {
        return this.dataSourceProvider
                .retryActionWithDataSource(new FailoverXhiveCreateSessionAction(username, password, databaseName));
    }

    @Override
    public Map<String, Number> getStatistics() throws Exception {
        return this.dataSourceProvider.retryActionWithDataSource(new FailoverDataSourceAction<XhiveDataSource, Map<String, Number>>() {
            @Override
            public Map<String, Number> doDataSourceAction(XhiveDataSource dataSource)
                    throws FailoverDataSourceInvalidException, Exception {
                // An XhiveException that maps to no failover code is rethrown unchanged to the
                // caller.
                try {
                    Map<String, Number> statistics = dataSource.getStatistics();

                    // triggers 'connection closed error' if connection is no
                    // longer open...
                    // would be nice if we could determine from the driver
                    // what had occurred...
                    // but this relies on an exception when the connection is
                    // invalid, otherwise failover is not possible.
                    if (statistics.size() > 0) {
                        // Reads one entry so that a dead connection raises its error now rather
                        // than in the caller.
                        statistics.get(statistics.keySet().iterator().next());
                    }
                    return statistics;
                } catch (XhiveException e) {
                    throwFailoverExceptionIfDetected(e);
                }
                // Reached only in theory, since throwFailoverExceptionIfDetected always throws.
                return null;
            }
        });
    }

    @Override
    public String getLocation() throws Exception {
        return this.dataSourceProvider.retryActionWithDataSource(new FailoverDataSourceAction<XhiveDataSource, String>() {
            @Override
            public String doDataSourceAction(XhiveDataSource dataSource) throws Exception {
                try {
                    return dataSource.getLocation();
                } catch (XhiveException e) {
                    throwFailoverExceptionIfDetected(e);
                }
                return null;
            }
        });
    }

    /**
     * Processes a caught Xhive Exception and throws a
     * FailoverDataSourceInvalidException or
     * FailoverDataSourceUnrecoverableException if a condition for failover was
     * detected. If no such condition was found, then it will re-throw the
     * exception as was given it.
     * 
     * @param e
     *            the XhiveException caught after the driver has thrown it.
     * @throws Exception
     */
    private void throwFailoverExceptionIfDetected(XhiveException e) throws Exception {
        // Code 2006 means retry on the same source, codes 8003 and 8001 mean switch source,
        // anything else is rethrown.
        int errorCode = e.getErrorCode();
        if (errorCode == 2006) {
            // recoverable: retry on the same data source
            throw new FailoverDataSourceInvalidException(e);
        } else if (errorCode == 8003 || errorCode == 8001) {
            // unrecoverable: switch to the next data source
            throw new FailoverDataSourceUnrecoverableException(e);
        }

        // re-throw original xhive exception if we haven't detected a failover
        // condition
        throw e;
    }

    /**
     * Holds the credentials so that retries and failover repeat the same connect on each source.
     */
    private class FailoverXhiveCreateSessionAction
            implements FailoverDataSourceAction<XhiveDataSource, XhiveSessionIf> {

        private String username;
        private String password;
        private String databaseName;

        public FailoverXhiveCreateSessionAction(String username, String password, String databaseName) {
            super();
            this.username = username;
            this.password = password;
            this.databaseName = databaseName;
        }

        @Override
        public XhiveSessionIf doDataSourceAction(XhiveDataSource dataSource)
                throws FailoverDataSourceInvalidException, Exception {
            XhiveSessionIf session = null;
            try {
                session = dataSource.createSession(username, password, databaseName);
            } catch (XhiveException e) {
                throwFailoverExceptionIfDetected(e);
            }

            // A null session is treated as recoverable, so it is retried and may lead to a switch.
            if (session == null) {
                throw new FailoverDataSourceInvalidException("Created session was null");
            }

            return session;
        }
    }

    public void setDataSourceProvider(FailoverDataSourceProvider<XhiveDataSource> dataSourceProvider) {
        this.dataSourceProvider = dataSourceProvider;
    }

}
