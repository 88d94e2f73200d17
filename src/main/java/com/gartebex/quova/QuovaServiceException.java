package com.gartebex.quova;

/**
 * <h2>QuovaServiceException</h2>
 *  Exception thrown by the service.
 */
public class QuovaServiceException extends Exception {
	
    /** serial version uid */
	private static final long serialVersionUID = 4388309706445725324L;
	
	/**
	 * Constructor of Quova Service Exception
	 */
	public QuovaServiceException()
    {
        // Offers every standard Exception constructor so callers can wrap a library exception with
        // or without a message.
        super();
    }

	/**
	 * Constructor of Quova Service Exception
	 * @param errorMessage errorMessage
	 * @param cause cause
	 */
	public QuovaServiceException(String errorMessage, Throwable cause)
	{
		// Used to wrap the underlying exception so its stack trace is kept along with the message.
		super(errorMessage, cause);
	}
    /**
     * Constructor of Quova Service Exception	 
     * @param errorMessage errorMessage
     */
    public QuovaServiceException(String errorMessage)
    {
        super(errorMessage);
    }

    /**
     * Constructor of Quova Service Exception 
     * @param cause cause
     */
    public QuovaServiceException(Throwable cause)
    {
        super(cause);
    }
}
