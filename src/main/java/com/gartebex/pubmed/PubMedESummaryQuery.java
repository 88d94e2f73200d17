/*
 * Fetches PubMed document summaries over HTTP from the E-utilities esummary endpoint and turns the
 * XML reply into PubMedRecord objects. The public entry points take a single id, a list of ids or
 * a search-history handle. Each builds request parameters and passes them to the protected
 * executePubMedIdQuery(NameValuePair[]), which adds the db, retmode and tool parameters and sends
 * the request through a CommonsHttpConnector. A reply without a document becomes a PubMedException
 * carrying the connector's error message; otherwise PubMedXMLParser reads the DocSum elements into
 * records.
 */
package com.gartebex.pubmed;

import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.w3c.dom.Document;

public class PubMedESummaryQuery implements PubMedJournalArticleFetcher
{
	private static final String PUBMED_ESUMMARY_URL = "http://eutils.ncbi.nlm.nih.gov/entrez/eutils/esummary.fcgi";
	
	private String toolId;
	/**
	 * Read on every request, so a URL set through setPubMedESummaryURL applies to all later
	 * queries.
	 */
	private String pubMedESummaryUrl = PUBMED_ESUMMARY_URL ;
	
	private CommonsHttpConnector httpConnector;
	
	public PubMedESummaryQuery()
	{
		this("pubmed-client.example");
	}
	
	public PubMedESummaryQuery(String toolId)
	{
		this.toolId = toolId;
		
		this.httpConnector = new CommonsHttpConnector();
	}
	
	/**
	 * Uses only the first parsed record and returns null when there is none or it is not a journal
	 * article, so a comma-separated id string still yields at most one article.
	 */
	@Override
	public PubMedJournalArticle getPubMedRecordFromId(String pmid) throws PubMedException
	{
		PubMedJournalArticle rec = null;
		
		List<PubMedRecord> records = getPubMedRecordsFromId(pmid);
		
		if (records != null && !records.isEmpty()) {
			PubMedRecord first = records.get(0);
			if (first instanceof PubMedJournalArticle) {
				rec = (PubMedJournalArticle)first;
			}
		}
	
		return rec;
	}
	
	/**
	 * The pmid string goes into the id parameter unchanged, so it may hold several comma-separated
	 * ids, as getPubMedRecordsFromIdList relies on.
	 */
	public List<PubMedRecord> getPubMedRecordsFromId(String pmid) throws PubMedException
	{
		List<PubMedRecord> records = null;
		
		Document doc = executePubMedIdQuery(pmid);
		if (doc != null) {
			records = new PubMedXMLParser().pubMedRecordsFromESummaryXml(doc);
		}
	
		return records;
	}
	
	public List<PubMedRecord> getPubMedRecordsFromIdList(List<String> pmids) throws PubMedException
	{
		// For example, ["123", "456"] becomes the single id value "123,456".
		return getPubMedRecordsFromId(concatenate(pmids, ","));
	}
	
	public List<PubMedRecord> getPubMedRecordsFromSearchHistory(PubMedHistory history) throws PubMedException
	{
		List<PubMedRecord> records = null;
		
		Document doc = executePubMedIdQueryFromHistory(history);
		if (doc != null) {
			records = new PubMedXMLParser().pubMedRecordsFromESummaryXml(doc);
		}
	
		return records;
	}

	public Document executePubMedIdQuery(String pmid) throws PubMedException
	{
		NameValuePair[] params = new NameValuePair[]{
				new NameValuePair("id", pmid)
		};
		
		return executePubMedIdQuery(params);
	}
	
	public Document executePubMedIdQuery(List<String> pmids) throws PubMedException
	{
		return executePubMedIdQuery(concatenate(pmids, ","));
	}
	
	public Document executePubMedIdQueryFromHistory(PubMedHistory history) throws PubMedException
	{
		// Defaults to a page of up to 20 records starting at the first (E-utilities count from 0).
		return executePubMedIdQueryFromHistory(history, 0, 20);
	}
	
	/**
	 * retstart is a zero-based offset and retmax is the page size, so retstart 20 with retmax 20
	 * asks for the second page of 20. The history strings are sent as they are.
	 */
	public Document executePubMedIdQueryFromHistory(PubMedHistory history, int retstart, int retmax) throws PubMedException
	{
		NameValuePair[] params = new NameValuePair[]{
				new NameValuePair("WebEnv", history.getWebEnvironment()),
				new NameValuePair("query_key", history.getQueryKey()),
				new NameValuePair("retstart", Integer.toString(retstart)),
				new NameValuePair("retmax", Integer.toString(retmax))
		};
		
		return executePubMedIdQuery(params);
	}

	protected Document executePubMedIdQuery(NameValuePair[] inputParams) throws PubMedException
	{		
		// The three fixed parameters take the first slots and the caller's follow in order, so a
		// single id parameter gives an array of length 4.
		NameValuePair[] params = new NameValuePair[3+inputParams.length];
		params[0] = new NameValuePair("db", "pubmed");
		params[1] = new NameValuePair("retmode", "xml");
		params[2] = new NameValuePair("tool", toolId);
		
		for (int i=0; i<inputParams.length; i++) {
			params[3+i] = inputParams[i];
		}

		DocumentWrapper dw = httpConnector.executeXmlHttpRequest(pubMedESummaryUrl, params);
		// The connector signals failure by a null document, and this turns it into the checked
		// exception.
		if (dw.getDocument() == null) throw new PubMedException(dw.getErrorMessage());
		
		return dw.getDocument();
	}
	
	public void setPubMedESummaryURL(String url)
	{
		this.pubMedESummaryUrl = url;
	}
	
	private String concatenate(List<String> stringList, String separator)
	{
		// The separator goes before every element except the first, so an empty list gives "" and
		// a single id is returned unchanged.
		StringBuffer ids = new StringBuffer();
		boolean needsep = false;
		for (String pmid : stringList) {
			if (needsep) {
				ids.append(separator);
			} else {
				needsep = true;
			}
			ids.append(pmid);
		}
		return ids.toString();
	}
}
