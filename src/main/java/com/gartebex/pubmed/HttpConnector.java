package com.gartebex.pubmed;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Basic interface for HTTP connectors that fire off XML requests and parse
 * the responses. This is abstracted so that different HTTP implementations
 * can be used.
 */
public interface HttpConnector {

	/**
	 * Make a GET method and return the response parsed as XML. 
	 * @param url The URL to fetch.
	 * @param params A set of name-value pairs to be added as parameters
	 * to the query string. Can be null.
	 * @return A DocumentWrapper containing a Document object representing the
	 * XML that was retrieved, or an error message if the query failed or the
	 * response could not be parsed.
	 */
	public DocumentWrapper executeXmlHttpRequest(String url, 
			NameValuePair[] params);
	
	/**
	 * Make a POST request and return the response parsed as XML. 
	 * @param url The URL to fetch. 
	 * @param body The body of the POST request. If this is null, no body is
	 * sent.
	 * @return A DocumentWrapper containing a Document object representing the
	 * XML that was retrieved, or an error message if the query failed or the
	 * response could not be parsed.
	 */
	public DocumentWrapper executeXmlHttpRequestWithPost(String url, 
			String body);
	
}
