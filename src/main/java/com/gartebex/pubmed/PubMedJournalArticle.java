/*
 * Plain holder for the fields of one PubMed summary. Every value is stored exactly as the string
 * given, with no parsing or checking, so dates, volume, issue and pages keep whatever form the
 * source used. The values are filled one by one through the setters and read back unchanged
 * through the getters.
 */
package com.gartebex.pubmed;

import java.util.List;

/**
 * A journal article from a PubMed summary (DocSum). Fields stay null when the summary lacks them.
 */
public class PubMedJournalArticle implements PubMedRecord
{
	private String id;
	private String pubDate;
	/**
	 * The electronic publication date is kept apart from pubDate, so a summary can carry either,
	 * both or neither.
	 */
	private String ePubDate;
	private String source;
	/**
	 * The list is kept as passed in and not copied, so later changes the caller makes to it show
	 * through getAuthors.
	 */
	private List<String> authors;
	private String lastAuthor;
	private String title;
	private String volume;
	private String issue;
	private String pages;
	private String nlmUniqueId;
	/**
	 * The print and electronic ISSN are separate fields, and neither setter checks one against the
	 * other.
	 */
	private String issn;
	private String eissn;
	private String fullJournalName;
	private String so;
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getPubDate()
	{
		return pubDate;
	}
	
	public void setPubDate(String pubDate)
	{
		this.pubDate = pubDate;
	}
	
	public String getEPubDate()
	{
		return ePubDate;
	}
	
	public void setEPubDate(String ePubDate)
	{
		this.ePubDate = ePubDate;
	}
	
	public String getSource()
	{
		return source;
	}
	
	public void setSource(String source)
	{
		this.source = source;
	}
	
	public List<String> getAuthors()
	{
		return authors;
	}
	
	public void setAuthors(List<String> authors)
	{
		this.authors = authors;
	}
	
	public void setLastAuthor(String lastAuthor)
	{
		this.lastAuthor = lastAuthor;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getVolume()
	{
		return volume;
	}
	
	public void setVolume(String volume)
	{
		this.volume = volume;
	}
	
	public String getIssue()
	{
		return issue;
	}
	
	public void setIssue(String issue)
	{
		this.issue = issue;
	}
	
	public String getPages()
	{
		return pages;
	}
	
	public void setPages(String pages)
	{
		this.pages = pages;
	}
	
	public void setNlmUniqueId(String nlmUniqueId)
	{
		this.nlmUniqueId = nlmUniqueId;
	}
	
	public String getIssn()
	{
		return issn;
	}
	
	public void setIssn(String issn)
	{
		this.issn = issn;
	}
	
	public String getEissn()
	{
		return eissn;
	}
	
	public void setEissn(String eissn)
	{
		this.eissn = eissn;
	}
	
	public String getFullJournalName()
	{
		return fullJournalName;
	}
	
	public void setFullJournalName(String fullJournalName)
	{
		this.fullJournalName = fullJournalName;
	}
	
	public void setSo(String so)
	{
		this.so = so;
	}
}
