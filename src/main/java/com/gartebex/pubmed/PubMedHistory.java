/*
 * Holds the WebEnv and query_key strings that PubMedXMLParser reads from an esearch reply and
 * PubMedESummaryQuery sends back to page through stored results; no values are checked.
 */
package com.gartebex.pubmed;

public class PubMedHistory
{
	private String webEnvironment;
	private String queryKey;
	
	public PubMedHistory()
	{
	}
	
	public PubMedHistory(String webEnvironment, String queryKey)
	{
		this.webEnvironment = webEnvironment;
		this.queryKey = queryKey;
	}
	
	public String getWebEnvironment()
	{
		return webEnvironment;
	}
	
	public void setWebEnvironment(String webEnvironment)
	{
		this.webEnvironment = webEnvironment;
	}
	
	public String getQueryKey()
	{
		return queryKey;
	}
	
	public void setQueryKey(String queryKey)
	{
		this.queryKey = queryKey;
	}
}
