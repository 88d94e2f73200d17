/*
 * Unchecked exception that XhiveDao.getDocument throws when the named library holds no document of
 * the given name, so callers need not declare it.
 */
package com.gartebex.persistence.xml.xhive;

public class XhiveDocumentNotFoundException extends RuntimeException {

    private static final long serialVersionUID = -8576878835304458599L;

    public XhiveDocumentNotFoundException() {
        super();
    }

    public XhiveDocumentNotFoundException(String message) {
        super(message);
    }

    public XhiveDocumentNotFoundException(Throwable cause) {
        super(cause);
    }

    public XhiveDocumentNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
