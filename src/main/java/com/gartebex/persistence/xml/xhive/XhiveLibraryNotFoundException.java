/*
 * Unchecked exception that XhiveDao throws when a library path resolves to nothing under the
 * session's root library, before any query runs on it.
 */
package com.gartebex.persistence.xml.xhive;

public class XhiveLibraryNotFoundException extends RuntimeException {

    private static final long serialVersionUID = -8576878835304458599L;

    public XhiveLibraryNotFoundException() {
        super();
    }

    public XhiveLibraryNotFoundException(String message) {
        super(message);
    }

    public XhiveLibraryNotFoundException(Throwable cause) {
        super(cause);
    }

    public XhiveLibraryNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
