/*
 * Unchecked exception whose wrapping constructor accepts only an Exception, not any Throwable. It
 * has no message-plus-cause form.
 */
package com.gartebex.auth.exception;

public class OpenAthensException extends RuntimeException {

    private static final long serialVersionUID = 5995400666657779692L;

    public OpenAthensException() {
        super();
    }

    public OpenAthensException(String message) {
        super(message);
    }

    public OpenAthensException(Exception exception) {
        super(exception);
    }
}
