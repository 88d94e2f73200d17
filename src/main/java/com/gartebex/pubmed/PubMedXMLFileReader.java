/*
 * Reads ESummary XML saved as <pmid>.xml in a directory and parses it with PubMedXMLParser, so
 * records can be loaded without network access. readPubMedXMLFile disables entity expansion and
 * validation, and its entity resolver answers every external entity with empty input, so a
 * referenced DTD is never fetched. Any parse or I/O failure is logged and gives a null document.
 * getPubMedRecordFromId then returns the first record when it is a journal article, and null
 * otherwise.
 */
package com.gartebex.pubmed;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PubMedXMLFileReader implements PubMedJournalArticleFetcher {
	private static final Logger logger = Logger.getLogger(PubMedXMLFileReader.class);
	private String pubmedXmlDir;
	
	public PubMedXMLFileReader(String pubmedXmlDir)
	{
		this.pubmedXmlDir = pubmedXmlDir;
	}
	
	@Override
	public PubMedJournalArticle getPubMedRecordFromId(String pmid)
	{
		PubMedJournalArticle article = null;
		
		Document doc = readPubMedXMLFile(pmid);
		
		if (doc != null) {
			// The parser always returns a list; a file with no DocSum element gives no record.
			List<PubMedRecord> recs = new PubMedXMLParser().pubMedRecordsFromESummaryXml(doc);
			PubMedRecord rec = recs.isEmpty() ? null : recs.get(0);
			if (rec instanceof PubMedJournalArticle)
			{
				article = (PubMedJournalArticle)rec;
			}			
		}
		
		return article;
	}
	
	public Document readPubMedXMLFile(String pmid)	{
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc = null;
		
		dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		dbf.setValidating(false);
		
		try 
		{
			db = dbf. newDocumentBuilder();
			
			// make sure we don't have to open network connections to resolve pubmed's dtd
			db.setEntityResolver(new EntityResolver() {
			    @Override
			    public InputSource resolveEntity(String publicId, String systemId)
			            throws SAXException, IOException
			    {
			        // Empty input stands in for the DTD or any other external entity, so parsing
			        // continues without its declarations.
			        return new InputSource(new StringReader(""));
			    }
			});

			// The directory and id are joined with the platform separator, so directory "/data"
			// and pmid "123" give "/data/123.xml" on Unix.
			doc = db.parse(pubmedXmlDir + File.separator + pmid + ".xml");
		} 
		catch (Exception e)
		{
			logger.error(e);
			e.printStackTrace();
		}
		return doc;
	}
	
	public void setPubmedXmlDir(String pubmedXmlDir)
	{
		this.pubmedXmlDir = pubmedXmlDir;
	}
}
