/*
 * Turns E-utilities XML into model objects: each ESummary DocSum element becomes a
 * PubMedJournalArticle, and an eSearchResult becomes a PubMedESearchResult with its count, search
 * history and id list. Both parsers find elements with getElementsByTagName, which matches
 * descendants at any depth, not only direct children. Text is gathered by the recursive
 * getTextContent.
 */
package com.gartebex.pubmed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PubMedXMLParser
{	
	public List<PubMedRecord> pubMedRecordsFromESummaryXml(Document doc)
	{
		// Returns an empty list, never null, when the document has no DocSum element.
		List<PubMedRecord> records = new ArrayList<PubMedRecord>();
		
		NodeList nodes = doc.getElementsByTagName("DocSum");
		for (int docNum=0; docNum<nodes.getLength(); docNum++) {
			PubMedJournalArticle rec = new PubMedJournalArticle();
			
			Element docSum = (Element) nodes.item(docNum);
			
			// The first Id descendant is used as the record id; without one the id stays unset.
			NodeList ids = docSum.getElementsByTagName("Id");
			if (ids.getLength() > 0) {
				rec.setId(getTextContent(ids.item(0)));
			}
			
			// Matches Item elements at any depth inside the DocSum, so nested items are also
			// compared by their Name attribute.
			NodeList items = docSum.getElementsByTagName("Item");
			for (int itemNum=0; itemNum<items.getLength(); itemNum++) {
				Element item = (Element) items.item(itemNum);
				
				String name = item.getAttribute("Name");
				String text = getTextContent(item);
								
				// Items with empty text are skipped, and names that match no branch below are
				// ignored. For single-valued fields, a repeated name lets the later value
				// overwrite the earlier one.
				if (name != null && text != null && text.length() > 0) {
					if (name.equals("PubDate")) {
						rec.setPubDate(text);
					} else if (name.equals("EPubDate")) {
						rec.setEPubDate(text);
					} else if (name.equals("Source")) {
						rec.setSource(text);
					} else if (name.equals("Author")) {
						// The author list is created only when the first Author item appears, so
						// it stays null for a summary with no authors; authors keep document
						// order.
						if (rec.getAuthors() == null) {
							rec.setAuthors(new ArrayList<>());
						}
						rec.getAuthors().add(text);
					} else if (name.equals("LastAuthor")) {
						rec.setLastAuthor(text);
					} else if (name.equals("Title")) {
						rec.setTitle(text);
					} else if (name.equals("Volume")) {
						rec.setVolume(text);
					} else if (name.equals("Issue")) {
						rec.setIssue(text);
					} else if (name.equals("Pages")) {
						rec.setPages(text);
					} else if (name.equals("NlmUniqueID")) {
						rec.setNlmUniqueId(text);
					} else if (name.equals("ISSN")) {
						rec.setIssn(text);
					} else if (name.equals("ESSN")) {
						rec.setEissn(text);
					} else if (name.equals("FullJournalName")) {
						rec.setFullJournalName(text);
					} else if (name.equals("SO")) {
						rec.setSo(text);
					}
				}
			}
			
			// Every DocSum adds a record, even one where no field matched.
			records.add(rec);
		}
		
		return records;
	}
	
	public PubMedESearchResult parsePubMedESearchXML(Document doc)
	{
		// Stays null when the document has no eSearchResult element.
		PubMedESearchResult result = null;
		
		NodeList nodes = doc.getElementsByTagName("eSearchResult");
		if (nodes.getLength() > 0)
		{
			Element resultNode = (Element)nodes.item(0);
			
			result = new PubMedESearchResult();
			
			Element countEl = getFirstChildByTagName(resultNode, "Count");
			if (countEl != null)
			{
				// A Count with empty or non-numeric text makes parseInt throw
				// NumberFormatException, which is not caught here.
				int count = Integer.parseInt(getTextContent(countEl));
				result.setCount(count);
			}
			
			// History and ids are read only when the count is positive, so a zero-hit result
			// carries neither.
			if (result.getCount() > 0)
			{
				Element webEnvEl = getFirstChildByTagName(resultNode, "WebEnv");
				Element qKeyEl = getFirstChildByTagName(resultNode, "QueryKey");
				// History is set only when both WebEnv and QueryKey are present, because paging
				// needs both.
				if (webEnvEl != null && qKeyEl != null)
				{
					PubMedHistory history = new PubMedHistory();
					history.setWebEnvironment(getTextContent(webEnvEl));
					history.setQueryKey(getTextContent(qKeyEl));
					
					result.setHistory(history);
				}
		
				Element idListEl = getFirstChildByTagName(resultNode, "IdList");
				if (idListEl != null)
				{
					List<String> ids = new ArrayList<String>();
					
					NodeList idNodes = idListEl.getElementsByTagName("Id");
					for (int i=0; i<idNodes.getLength(); i++)
					{
						ids.add(getTextContent(idNodes.item(i)));
					}
					
					result.setIdList(ids);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Concatenates all descendant text (CDATA included) in document order, e.g. <a>x<b>y</b>z</a>
	 * gives "xyz"; an element with no children gives "".
	 */
	private String getTextContent(Node item)
	{
		StringBuffer text = new StringBuffer();

		NodeList children = item.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
			} else {
				text.append(getTextContent(node));
			}
		}
		
		return text.toString();
	}
	
	/**
	 * Returns the first matching descendant in document order, which need not be a direct child,
	 * or null when there is none.
	 */
	private Element getFirstChildByTagName(Element parent, String tagName)
	{
		Element firstChild = null;
		
		NodeList children = parent.getElementsByTagName(tagName);
		if (children.getLength() > 0) {
			firstChild = (Element) children.item(0);
		}
		
		return firstChild;
	}
}
