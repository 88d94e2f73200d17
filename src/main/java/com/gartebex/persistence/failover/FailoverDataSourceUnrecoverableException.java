package com.gartebex.persistence.failover;

/**
 * An indicator exception to be thrown from a failover data source action when
 * an unrecoverable error has occurred.
 * 
 * This exception should only be used when there is a very good reason for it,
 * since re-using a data source after it has thrown an unrecoverable error is
 * likely to result in data corruption.
 * 
 * An unrecoverable error in this context is one which happens when the current
 * data source cannot be relied upon at all to provide accurate service. This
 * exception will result in the failover provider switching to the next data
 * source and attempting the action again.
 */
public class FailoverDataSourceUnrecoverableException extends Exception {
    /**
     * Triggers an immediate switch with no retries on the current source.
     */
    private static final long serialVersionUID = 6498350388649733350L;

    public FailoverDataSourceUnrecoverableException() {
        super();
    }

    public FailoverDataSourceUnrecoverableException(String message) {
        super(message);
    }

    public FailoverDataSourceUnrecoverableException(Throwable cause) {
        super(cause);
    }

    /**
     * Prefer FailoverDataSourceInvalidException unless the source can no longer be relied on.
     */
    public FailoverDataSourceUnrecoverableException(String message, Throwable cause) {
        super(message, cause);
    }
}
