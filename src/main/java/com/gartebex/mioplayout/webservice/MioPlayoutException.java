package com.gartebex.mioplayout.webservice;

/**
 * Root of the playout exceptions. It extends Throwable rather than Exception, so a catch of
 * Exception does not catch it.
 */
public class MioPlayoutException extends Throwable{

	private static final long serialVersionUID = 1666777L;
	
	/**
	 * Constructs a new mio playout exception with null as its detail message. The cause is not
	 * initialized, and may subsequently be initialized by a call to Throwable.initCause(java.lang.Throwable)
	 */
	public MioPlayoutException() {
		super();
	}
	
	/**
	 * Constructs a new mio playout exception with the specified detail message. The cause is not
	 * initialized, and may subsequently be initialized by a call to Throwable.initCause(java.lang.Throwable).
	 * @param message String message to be set
	 */
	public MioPlayoutException(final String message) {
		super(message);
	}
	
	/**
	 * Constructs a new mio playout exception with the specified cause.
	 * @param cause Throwable originating cause
	 */
	public MioPlayoutException(final Throwable cause) {
		super(cause);
	}
	
	 /** Constructs a new mio playout exception with the specified detail message and cause.
	 * @param message String message to be set
	 * @param cause Throwable originating cause
	 */
	public MioPlayoutException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
