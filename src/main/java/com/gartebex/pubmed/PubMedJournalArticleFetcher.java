/*
 * Looks up one journal article by PubMed id; implemented over HTTP and over local files.
 */
package com.gartebex.pubmed;

public interface PubMedJournalArticleFetcher
{
	public PubMedJournalArticle getPubMedRecordFromId(String pmid) throws PubMedException;
}
