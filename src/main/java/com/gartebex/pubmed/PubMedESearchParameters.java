package com.gartebex.pubmed;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Bean class that encapsulates the parameters to the PubMed E-Search function.
 * Note that this relies on PubMedHistory, so doesn't really expose the 'session'
 * nature of PubMed history queries very well. We may want to reconcile this at
 * some point in the future to get it clearer what's going on, but it's fine now
 * for most purposes. Callers just need to be shown how to use this.
 */
public class PubMedESearchParameters {

	/** Sort by author.*/
	public static final String SORT_AUTHOR = "author";
	
	/** Sort by last author.*/
	public static final String SORT_LAST_AUTHOR = "last author";
	
	/** Sort by journal.*/
	public static final String SORT_JOURNAL = "journal";
	
	/** Sort by publication date.*/
	public static final String SORT_PUB_DATE = "pub date";
	
	/**
	 * Any field left null is omitted from getParameters().
	 */
	private String term = null;
	
	private PubMedHistory history = null;
	
	private boolean useHistory = false;
	
	private Integer retstart = null;
	
	private Integer retmax = null;
	
	private Integer reldate = null;
	
	private String mindate = null;
	
	private String maxdate = null;
	
	/**
	 * Meant for the SORT_ constants, but any string is passed through unchecked.
	 */
	private String sort;
	
	/** Validation error messages.*/
	private List<String> errorMsgs = new ArrayList<String>();
	
	/**
	 * Get the name-value pairs used to populate the Apache query.
	 */
	public NameValuePair[] getParameters() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// usehistory is always sent, as y or n, unlike the other parameters.
		addToNvps(nvps, "usehistory", useHistory ? "y" : "n");
		// WebEnv and query_key come from the same history. A null value from it drops just that
		// pair.
		if (history != null) {
			addToNvps(nvps, "WebEnv", history.getWebEnvironment());
			addToNvps(nvps, "query_key", history.getQueryKey());
		}
		addToNvps(nvps, "term", term);
		addToNvps(nvps, "retstart", retstart);
		addToNvps(nvps, "retmax", retmax);
		addToNvps(nvps, "reldate", reldate);
		addToNvps(nvps, "mindate", mindate);
		addToNvps(nvps, "maxdate", maxdate);
		addToNvps(nvps, "sort", sort);
		// Order follows the add calls. For term "cancer" with retmax 20 and nothing else set, the
		// result is usehistory=n, term=cancer, retmax=20.
		return nvps.toArray(new NameValuePair[nvps.size()]);
	}
	
	/**
	 * Null values are skipped. The Integer overload below does the same and formats numbers with
	 * toString().
	 */
	private void addToNvps(List<NameValuePair> nvps, String name, String value) {
		if (value != null) {
			nvps.add(new NameValuePair(name, value));
		}
	}
	
	private void addToNvps(List<NameValuePair> nvps, String name, Integer value) {
		if (value != null) {
			nvps.add(new NameValuePair(name, value.toString()));
		}
	}
	
	/**
	 * Validate the request with respect to what combinations of parameters
	 * make sense and what are required. Error messages are available from
	 * getErrorMsgs().
	 * @return True if the request appears sensible, false otherwise.
	 */
	public boolean validate() {
		boolean valid = true;
		// Messages from a previous call are cleared, so the list reflects only this call.
		errorMsgs.clear();

		// A term or a history is required, and both together are allowed.
		if (term == null && history == null) {
			errorMsgs.add("Both term and history are null");
			valid = false;
		}
		
		// reldate cannot be combined with either end of a date range.
		if (reldate != null && (mindate != null || maxdate != null)) {
			errorMsgs.add("Can't use both reldate and mindate/maxdate");
			valid = false;
		}

		// mindate and maxdate must be set together or not at all. The dates themselves are not
		// parsed or checked.
		if ((mindate == null && maxdate != null) || (mindate != null && maxdate == null)) {
			errorMsgs.add("Must set both mindate and maxdate if using them");
			valid = false;
		}

		// All checks run, so one call can collect several messages.
		return valid;
	}
	
	// ---- Getters and setters below this line ----
	
	/**
	 * @return the term
	 */
	public String getTerm() {
		return term;
	}

	/**
	 * @param term the term to set
	 */
	public void setTerm(String term) {
		this.term = term;
	}

	/**
	 * @return the history
	 */
	public PubMedHistory getHistory() {
		return history;
	}

	/**
	 * @param history the history to set
	 */
	public void setHistory(PubMedHistory history) {
		this.history = history;
	}

	/**
	 * @return the useHistory
	 */
	public boolean isUseHistory() {
		return useHistory;
	}

	/**
	 * @param useHistory the useHistory to set
	 */
	public void setUseHistory(boolean useHistory) {
		this.useHistory = useHistory;
	}

	/**
	 * @return the retstart
	 */
	public Integer getRetstart() {
		return retstart;
	}

	/**
	 * @param retstart the retstart to set
	 */
	public void setRetstart(Integer retstart) {
		this.retstart = retstart;
	}

	/**
	 * @return the retmax
	 */
	public Integer getRetmax() {
		return retmax;
	}

	/**
	 * @param retmax the retmax to set
	 */
	public void setRetmax(Integer retmax) {
		this.retmax = retmax;
	}

	/**
	 * @return the reldate
	 */
	public Integer getReldate() {
		return reldate;
	}

	/**
	 * @param reldate the reldate to set
	 */
	public void setReldate(Integer reldate) {
		this.reldate = reldate;
	}

	/**
	 * @return the mindate
	 */
	public String getMindate() {
		return mindate;
	}

	/**
	 * @param mindate the mindate to set
	 */
	public void setMindate(String mindate) {
		this.mindate = mindate;
	}

	/**
	 * @return the maxdate
	 */
	public String getMaxdate() {
		return maxdate;
	}

	/**
	 * @param maxdate the maxdate to set
	 */
	public void setMaxdate(String maxdate) {
		this.maxdate = maxdate;
	}

	/**
	 * @return the sort
	 */
	public String getSort() {
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public void setSort(String sort) {
		this.sort = sort;
	}
	
	/**
	 * Returns the live list, so a later validate() clears the list the caller holds.
	 */
	public List<String> getErrorMsgs() {
		return errorMsgs;
	}
	
}
