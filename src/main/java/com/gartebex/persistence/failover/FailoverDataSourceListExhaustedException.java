package com.gartebex.persistence.failover;

/**
 * An exception to indicate that the failover provider has run out of data
 * sources to perform an action with, and the action has ultimately failed.
 * 
 * This is an exception representing an exceptional state, and should not be
 * thrown if at all possible.
 */
public class FailoverDataSourceListExhaustedException extends RuntimeException {
    private static final long serialVersionUID = 520493372912208384L;

    /**
     * Unchecked, so it passes through retry loops and actions that only declare checked
     * exceptions.
     */
    public FailoverDataSourceListExhaustedException() {
        super();
    }

    /**
     * Thrown when the in-use index reaches or passes the end of the data source list.
     */
    public FailoverDataSourceListExhaustedException(String message) {
        super(message);
    }

    public FailoverDataSourceListExhaustedException(Throwable cause) {
        super(cause);
    }

    public FailoverDataSourceListExhaustedException(String message, Throwable cause) {
        super(message, cause);
    }
}
