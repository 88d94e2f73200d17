package com.gartebex.auth.exception;

/**
 * Thrown when an external system which we are dependent on fails.
 */
public class SourceSystemException extends RuntimeException
{

	private static final long serialVersionUID = 4447136076981931058L;

	public SourceSystemException() 
	{
		super();
	}

	public SourceSystemException(String message) 
	{
		super(message);
	}

	public SourceSystemException(Throwable cause) 
	{
		super(cause);
	}

	public SourceSystemException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
