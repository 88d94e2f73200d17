package com.gartebex.persistence.failover;

/**
 * An interface which allows a <code>FailoverDataSourceProvider</code> to
 * 'close down' any data sources which have been discarded after a failover.
 * 
 * Data sources which do not need to be closed do not need to implement this
 * interface.
 */
public interface Closeable {
    /**
     * Called only for the data source being switched away from, and only when it differs from the
     * new one; any exception is logged and swallowed.
     */
    public void close() throws Exception;
}
