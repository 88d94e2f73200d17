/*
 * Checked exception thrown by PubMed lookups, for example when the esummary reply carries no XML
 * document.
 */
package com.gartebex.pubmed;

public class PubMedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PubMedException()
	{
		super();
	}
	
	public PubMedException(String message)
	{
		super(message);
	}
	
	public PubMedException(Throwable cause)
	{
		super(cause);
	}
	
	public PubMedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
