/*
 * Carries X-Hive transaction failures as a checked exception, so callers must catch or declare it;
 * its four constructors mirror those of Exception.
 */
package com.gartebex.persistence.xml.xhive.tx;

/**
 * Checked exception for X-Hive transaction errors.
 */
public class XhiveTransactionException extends Exception {

    private static final long serialVersionUID = -5770527419550139113L;

    public XhiveTransactionException() {
    }

    public XhiveTransactionException(String message) {
        super(message);
    }

    public XhiveTransactionException(Throwable cause) {
        super(cause);
    }

    public XhiveTransactionException(String message, Throwable cause) {
        super(message, cause);
    }

}
