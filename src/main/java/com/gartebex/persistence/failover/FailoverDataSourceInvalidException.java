package com.gartebex.persistence.failover;

/**
 * An indicator exception to be thrown from a failover data source action when a
 * recoverable error has occurred.
 * 
 * This exception doesn't necessarily represent an exceptional state; if it is
 * caught by the <code>FailoverDataSourceProvider</code> during a data source
 * action, a number of retries will take place with the same action.
 * 
 * A recoverable error as defined here is any error which could occur
 * periodically and is somewhat unforeseeable, but will eventually disappear.
 * For example - a database connection may go down during an operation but after
 * a set time will be restored. Transient errors like these can be coped with as
 * long as the 'retry' mechanism in <code>FailoverDataSourceProvider</code> has
 * appropriate number of retry attempts.
 */
public class FailoverDataSourceInvalidException extends Exception {

    private static final long serialVersionUID = -6237858924897507687L;

    /**
     * Thrown to request a retry on the same data source after a pause of retryDelayMillis.
     */
    public FailoverDataSourceInvalidException() {
        super();
    }

    public FailoverDataSourceInvalidException(String message) {
        super(message);
    }

    public FailoverDataSourceInvalidException(Throwable cause) {
        super(cause);
    }

    /**
     * Each catch uses up one of numberOfRetries; once they run out the provider switches to the
     * next data source.
     */
    public FailoverDataSourceInvalidException(String message, Throwable cause) {
        super(message, cause);
    }
}
