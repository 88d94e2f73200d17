package com.gartebex.pubmed;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.w3c.dom.Document;

/** 
 * Class used to implement the Pubmed E-Search query functionality.
 */
public class PubMedESearchQuery {

	private static final String PUBMED_ESEARCH_URL = 
		"http://eutils.ncbi.nlm.nih.gov/entrez/eutils/esearch.fcgi";

	private String pubMedESearchUrl = PUBMED_ESEARCH_URL; 
		
	private HttpConnector httpConnector;
	
	private String toolId;

	private PubMedESummaryQuery eSummaryQuery = new PubMedESummaryQuery();

	/**
	 * Constructor using the default tool ID.
	 */
	public PubMedESearchQuery() {
		this("pubmed-tool.example");
	}
	
	/**
	 * Constructor taking a tool ID.
	 * @param toolId The tool ID to send with all PubMed requests. This is
	 * just used by NCBI to track success stories for programs using the
	 * service.
	 */
	public PubMedESearchQuery(String toolId) {
		this.toolId = toolId;
		// Each query gets its own connector, though all share one static connection manager.
		// setHttpConnector replaces it.
		httpConnector = new CommonsHttpConnector();
	}
	
	/**
	 * Get a list of PubMed IDs from a text search.
	 */
	public PubMedESearchResult getPubMedESearchResult(String term, boolean useHistory) 
		throws PubMedException {
		// No extra parameters, so retmax and retstart are left to the service.
		return getPubMedESearchResult(term, useHistory, null, null);
	}

	/**
	 * Get a list of PubMed IDs from a text search and the number to return.
	 */
	public PubMedESearchResult getPubMedESearchResult(String term, boolean useHistory, int retmax) 
		throws PubMedException {
		NameValuePair[] params = new NameValuePair[1];
		params[0] = new NameValuePair("retmax", Integer.toString(retmax));
		return getPubMedESearchResult(term, useHistory, null, params);
	}

	/**
	 * Get a list of PubMed IDs from a search history offset.
	 */
	public PubMedESearchResult getPubMedESearchResult(String term, PubMedHistory history, 
			int retstart, int retmax) 
		throws PubMedException {
		// Both slots are filled, in the order retmax then retstart.
		NameValuePair[] params = new NameValuePair[2];
		params[1] = new NameValuePair("retstart", Integer.toString(retstart));
		params[0] = new NameValuePair("retmax", Integer.toString(retmax));
		// History paging always sends usehistory=y.
		return getPubMedESearchResult(term, true, history, params);
	}
	
	/**
	 * Get a list of PubMed IDs from a search term, an optional search
	 * history and optional extra parameters.
	 */
	public PubMedESearchResult getPubMedESearchResult(String term, boolean useHistory, 
			PubMedHistory history, NameValuePair[] params) 
		throws PubMedException {
		PubMedESearchResult result = null;
		Document doc = executePubMedESearch(term, useHistory, history, params);
		if (doc != null) {
			result = new PubMedXMLParser().parsePubMedESearchXML(doc);
		}
		return result;
	}
	
	/**
	 * Get semi-detailed information on a set of search results.
	 * This just makes a couple of queries: one E-Search and one E-Summary
	 * on the first result list returned by PubMed. If this is not sufficient
	 * then you should roll your own queries (though not by hand-parsing XML).
	 */
	public List<PubMedRecord> getPubMedRecordsFromESearch(String term) throws PubMedException {
		
		List<PubMedRecord> records = null;
		// History is requested so the E-Summary step can reuse the server-side result set instead
		// of resending IDs.
		PubMedESearchResult result = getPubMedESearchResult(term, true);
		
		// A null result is passed through as null. A search with no hits or no history gives an
		// empty list.
		if (result != null) {
			if (result.getCount() > 0 && result.getHistory() != null) {
				// We can get details of this list of results
				
				records = eSummaryQuery.getPubMedRecordsFromSearchHistory(result.getHistory());
				
			} else {
				records = new ArrayList<PubMedRecord>();
			}
			
		}
		
		return records;
	}
	
	/**
	 * Execute a PubMed query and return the resulting Document. Throw an
	 * appropriate exception if the query fails.
	 */
	public Document executePubMedESearch(String term, boolean useHistory, 
			PubMedHistory history, NameValuePair[] inputParams) 
		throws PubMedException {

		// Create and populate an empty NVP array
		int inputParamSize = inputParams != null ? inputParams.length : 0;
		// The array size must equal the number of slots filled below: 4 fixed ones, 1 for
		// usehistory, 2 for WebEnv and query_key, plus the caller's. With history and 2 input
		// parameters that is 4+1+2+2 = 9.
		int useHistorySize = useHistory ? 1 : 0;
		int historySize = history != null ? 2 : 0; // Both WebEnv and Query Key
		int allParamSize = 4 + inputParamSize + useHistorySize + historySize;
		
		NameValuePair[] params = new NameValuePair[allParamSize]; 
		int p = 0;
		params[p++] = new NameValuePair("db", "pubmed");
		params[p++] = new NameValuePair("retmode", "xml");
		params[p++] = new NameValuePair("tool", toolId);
		// term always occupies a slot, even when null, unlike PubMedESearchParameters, which drops
		// nulls.
		params[p++] = new NameValuePair("term", term);
		if (useHistory) {
			params[p++] = new NameValuePair("usehistory", "y");
		}
		if (history != null) {
			params[p++] = new NameValuePair("WebEnv", history.getWebEnvironment());
			params[p++] = new NameValuePair("query_key", history.getQueryKey());
		}

		
		// Caller parameters go last. A name repeating a fixed one is sent twice rather than
		// replacing the earlier pair.
		if (inputParams != null && inputParams.length > 0) {
			for (int i=0; i<inputParams.length; i++) {
				params[p++] = inputParams[i];
			}
		}
		
		DocumentWrapper wrapper = httpConnector.executeXmlHttpRequest(pubMedESearchUrl, params);
		// A missing document means failure. The wrapper's message, from the status code or the
		// parse error, becomes the exception message.
		if (wrapper.getDocument() == null) {
			throw new PubMedException(wrapper.getErrorMessage());
		}
		return wrapper.getDocument();
	}

	/**
	 * @param httpConnector the httpConnector to set
	 */
	public void setHttpConnector(HttpConnector httpConnector) {
		this.httpConnector = httpConnector;
	}
	
	/**
	 * Set the summary query that fetches the records of a search.
	 */
	public void setPubMedESummaryQuery(PubMedESummaryQuery eSummaryQuery) {
		this.eSummaryQuery = eSummaryQuery;
	}

	/**
	 * Set the PubMed URL to use instead of the default.
	 */
	public void setPubMedESearchUrl(String pubMedESearchUrl) {
		this.pubMedESearchUrl = pubMedESearchUrl;
	}

	
}
