/*
 * Sends GET or POST requests through Apache Commons HttpClient and parses each response body into
 * a DOM Document. Both public request paths build an HttpMethod and funnel into one private
 * executor, which puts either the Document or an error text in a DocumentWrapper instead of
 * throwing. Connections come from a static manager shared by all instances, and parsing uses a
 * factory the constructor sets against loading external entities and DTDs.
 */
package com.gartebex.pubmed;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Implementation of HttpConnector that uses the Apache Commons HTTP client.
 */
public class CommonsHttpConnector implements HttpConnector {
	
	private static final Logger logger = Logger.getLogger(CommonsHttpConnector.class);
	
	private static final MultiThreadedHttpConnectionManager MULTI_THREADED_HTTP_CONNECTION_MANAGER = 
	        new MultiThreadedHttpConnectionManager();
			
	// All instances share one multi-threaded connection manager
	private HttpClient httpClient = new HttpClient(MULTI_THREADED_HTTP_CONNECTION_MANAGER);
	/**
	 * Configured once by the constructor; every builder later made from it for parsing inherits
	 * those settings.
	 */
	private final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	
	/**
	 * Constructor.
	 */
	public CommonsHttpConnector() {
		
		// If the parser rejects any of these feature names, setFeature throws and the error is
		// rethrown unchecked, so construction fails rather than going on with the features unset.
		try {
			// Don't resolve external entities or DTDs from remote responses
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException("Parser configuration error", e);
		}
	}
	
	/**
	 * @return the httpClient
	 */
	public HttpClient getHttpClient() {
		return httpClient;
	}

	/* (non-Javadoc)
	 * @see com.gartebex.pubmed.HttpConnector#executeXmlHttpRequest(java.lang.String, org.apache.commons.httpclient.NameValuePair[])
	 */
	@Override
	public DocumentWrapper executeXmlHttpRequest(String url, NameValuePair[] params) {

		GetMethod method = new GetMethod(url);
		// With null or empty params the query string is not set at all.
		if (params != null && params.length > 0) {
			method.setQueryString(params); 
		}
		return executeMethodAndReturnXml(method);
	}

	/* (non-Javadoc)
	 * @see com.gartebex.pubmed.HttpConnector#executeXmlHttpRequestWithPost(java.lang.String, java.lang.String)
	 */
	@Override
	public DocumentWrapper executeXmlHttpRequestWithPost(String url, String body) {
		StringRequestEntity entity = null;
		if (body != null) {
			try {
				entity = new StringRequestEntity(body, "text/xml", "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.error("You appear to be using a broken JVM that doesn't support UTF-8. Please get a better one.");
				throw new RuntimeException(e);
			}
		}
		// Resolves to the RequestEntity overload because entity is typed StringRequestEntity, not
		// String; a null entity is passed through.
		return executeXmlHttpRequestWithPost(url, entity);
	}
	
	public DocumentWrapper executeXmlHttpRequestWithPost(String url, RequestEntity body) {
		PostMethod method = new PostMethod(url);
		method.setRequestEntity(body);
		return executeMethodAndReturnXml(method);
	}

	/**
	 * Does the real work of executing the query and returning a wrapper.
	 */
	private DocumentWrapper executeMethodAndReturnXml(HttpMethod method) {
		
		DocumentWrapper wrapper = null;
		
		try {
						
			// Execute the method
			int statusCode = getHttpClient().executeMethod(method);

			// Any status but 200, even 201 or 204, yields a wrapper such as "The HTTP request
			// failed with status 404" and the body is not read.
			if (statusCode != HttpStatus.SC_OK) {
				logger.error("Method failed, status code = " + statusCode);
				wrapper = new DocumentWrapper("The HTTP request failed with status " + statusCode);
			} else {
 			
				// Read the response body.
				InputStream stream = method.getResponseBodyAsStream();
				
				// Parse the stream as XML, with a builder of its own (DocumentBuilder is not thread safe), and wrap it
				Document doc = dbf.newDocumentBuilder().parse(stream);
				stream.close();
				wrapper = new DocumentWrapper(doc);
			}
		} catch (Exception e) {
			// Connection, I/O and parse failures all end here; the wrapper carries the exception's
			// toString() as its message.
			logger.error("Error fetching+parsing XML via HTTP", e);
			wrapper = new DocumentWrapper(e.toString());
		} finally {
			// Runs on every path so the connection returns to the shared manager, whose per-host
			// connection limit would otherwise be used up.
			method.releaseConnection();
		}		
		
		if (wrapper == null) {
			// A null Document makes DocumentWrapper report its default error message.
			wrapper =  new DocumentWrapper((Document) null);
		}
		return wrapper;		
	}
	
}
