/*
 * Adapts a web-service Asset to MioAsset. Plain fields come straight from the Asset, while the BMJ
 * fields come from the asset's business-metadata XML. That XML is parsed on the first metadata
 * getter and the Document is cached in a field. Each such getter runs a fixed XPath under
 * bmjmetadata and turns the text of the first matching node into a string, a list, a product type
 * or a date.
 */
package com.gartebex.mioplayout.webservice;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tv.nativ.mioplayout.webservices._2_1.Asset;
import tv.nativ.mioplayout.webservices._2_1.AssetMetadata;
import tv.nativ.mioplayout.webservices._2_1.CreationContext;

class MioAssetImpl implements MioAsset {

	protected Asset asset;
	/**
	 * Filled lazily by buildMetadataDocument and reused afterwards; it stays null while the asset
	 * carries no metadata XML, so each call retries.
	 */
	protected Document document;	

	private MioAssetImpl() {}
		
	MioAssetImpl(Asset asset) {
		this();
		this.asset = asset;
	}
	
	@Override
	public String getAbstract() throws MioPlayoutXMLDataException {
		return textContentForXPathString("//bmjmetadata/abstract");
	}
	
	/**
	 * A missing or empty product element gives null, as does text that matches no BmjProductType
	 * value; matching ignores case, so "best health" gives BEST_HEALTH.
	 */
	@Override
	public BmjProductType getBmjProductType() throws MioPlayoutXMLDataException {	
		BmjProductType type = null;
		String typeString = textContentForXPathString("//bmjmetadata/product");
		if(StringUtils.isNotEmpty(typeString)) {
			type = BmjProductType.lookup(typeString);
		}
		return type;
	}
	
	@Override
	public Date getCommissioningDate() throws MioPlayoutXMLDataException {
		Date date = null;
		// Dates are read in the shared hyphen short-date format; a missing or empty element
		// returns null, and text that does not parse is rethrown as MioPlayoutXMLDataException.
		String dateString = textContentForXPathString("//bmjmetadata/commissioningdate");
		if(StringUtils.isNotEmpty(dateString)) {
			try {
				// A copy of the shared format object, since SimpleDateFormat is not thread safe.
				date = ((SimpleDateFormat) MioPlayoutService.HYPHEN_SHORT_DATE_FORMAT.clone()).parse(dateString);
			} catch(ParseException e) {
				throw new MioPlayoutXMLDataException(e);
			}
		}
		return date;
	}

	@Override
	public long getId() {
		return asset.getId();
	}
	
	@Override
	public List<String> getKeywords() throws MioPlayoutXMLDataException {
		// Null when the keywords element is missing; otherwise the text is split on commas with
		// surrounding spaces kept, so "heart, lung" gives ["heart", " lung"]. The list wraps the
		// split array and so has a fixed size.
		List<String> keywordList = null;
		String keywordsString = textContentForXPathString("//bmjmetadata/keywords");
		if(keywordsString != null) {
			String[] keywordArray = keywordsString.split(",");
			keywordList = Arrays.asList(keywordArray);
		}
		return keywordList;
	}
	
	@Override
	public Date getProductionDate() throws MioPlayoutXMLDataException {
		Date date = null;
		String dateString = textContentForXPathString("//bmjmetadata/productiondate");
		if(StringUtils.isNotEmpty(dateString)) {
			try {
				date = ((SimpleDateFormat) MioPlayoutService.HYPHEN_SHORT_DATE_FORMAT.clone()).parse(dateString);
			} catch(ParseException e) {
				throw new MioPlayoutXMLDataException(e);
			}
		}
		return date;
	}

	@Override
	public String getTitle() {
		return asset.getTitle();
	}
	
	@Override
	public int getVersion() {
		return asset.getVersion();
	}
	
	@Override
	public String getCreationContext() {
		// Null when the asset has no creation context.
		String value = null;
		CreationContext context = asset.getCreationContext();
		if(context != null) {
			value = context.getValue();
		}
		return value;
	}
	
	@Override
	public String getDescription() {
		return asset.getDescription();
	}
	
	@Override
	public String toString() {
		// Uses only the Asset's plain fields, so printing never parses the metadata XML.
		StringBuffer buf = new StringBuffer();
		buf.append("id: " + getId() + "\n");
		buf.append("title: " + getTitle() + "\n");
		buf.append("version: " + getVersion() + "\n");		
		return buf.toString();
	}
	
	/**
	 * Given an xpath query string, attempt to query the document and return
	 * the first result as a string.
	 * 
	 * @param path
	 * @return
	 * @throws MioPlayoutXMLDataException
	 */
	private String textContentForXPathString(String path) throws MioPlayoutXMLDataException {
		// A new XPath is built and compiled on every call, and the result is requested as a node
		// set. Only the first node's text content is returned; for an element this includes the
		// text of all its descendants. No match gives null.
		Object result = null;
		Document document = buildMetadataDocument();
		XPathFactory xPathFactory = XPathFactory.newInstance();
		XPath xPath = xPathFactory.newXPath();
		try {
			XPathExpression expression = xPath.compile(path);
			
            // Evaluate the XPATH expression on a document
            result = expression.evaluate(document,XPathConstants.NODESET);
			
		} catch (XPathExpressionException e) {
			// this should never occur because the paths are fixed in this class
			return null;
		}
		
		NodeList nodes = (NodeList)result;		
		if(nodes == null) {
			return null;
		}
		Node firstNode = nodes.item(0);
		if(firstNode != null) {
			return firstNode.getTextContent();
		}
		return null;
	}
	
	@Override
	public String getBusinessMetadataTitle() throws MioPlayoutXMLDataException {
		return textContentForXPathString("//bmjmetadata/title");
	}
	
	private Document buildMetadataDocument() throws MioPlayoutXMLDataException {

		try {
			// Once a parse has succeeded the cached document is returned, so the XML is parsed at
			// most once per instance.
			if(document != null) {
				return document;
			}
			AssetMetadata assetMetadata = asset.getAssetMetadata();
			// With no metadata or no XML string the method falls through and returns the
			// still-null document.
			if(assetMetadata != null) {
				String xmlString = asset.getAssetMetadata().getBusinessMetadataXml();
				if(xmlString != null) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// keep external entities and DTDs from being resolved
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					factory.setExpandEntityReferences(false);
					DocumentBuilder documentBuilder = factory.newDocumentBuilder();
					InputSource is = new InputSource(new StringReader(xmlString));
					document = documentBuilder.parse(is);
				}
			}
			
		} catch (ParserConfigurationException e) {
			// Parser configuration, I/O and XML syntax errors all surface as
			// MioPlayoutXMLDataException.
			throw new MioPlayoutXMLDataException(e);
		} catch (IOException e) {
			throw new MioPlayoutXMLDataException(e);
		} catch (SAXException e) {
			throw new MioPlayoutXMLDataException(e);
		}
		
		return document;
	}
}
