package com.gartebex.pubmed;

import java.util.List;

/**
 * Plain holder for a parsed E-Search response. getPubMedRecordsFromESearch reads only count and
 * history, not idList.
 */
public class PubMedESearchResult {

	private int count;

	private PubMedHistory history;

	private List<String> idList;

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return the history
	 */
	public PubMedHistory getHistory() {
		return history;
	}

	/**
	 * @param history
	 *            the history to set
	 */
	public void setHistory(PubMedHistory history) {
		this.history = history;
	}

	/**
	 * @return the idList
	 */
	public List<String> getIdList() {
		return idList;
	}

	/**
	 * @param idList
	 *            the idList to set
	 */
	public void setIdList(List<String> idList) {
		this.idList = idList;
	}

}
