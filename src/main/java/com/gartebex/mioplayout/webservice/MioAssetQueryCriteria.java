/*
 * Collects asset search criteria and splits them into two kinds. Title and asset type are written
 * straight into a web-service AssetQuery held by the object. Abstract, keywords, product and the
 * two dates are kept as strings, and getFilterText joins them into a field:"value" filter
 * expression. The date setters work out whether a string uses the hyphen or the slash short-date
 * format and remember it, so getFilterText can parse the date and write it out in hyphen form. The
 * has* methods report which kinds of criteria are set.
 */
package com.gartebex.mioplayout.webservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import tv.nativ.mioplayout.webservices._2_1.AssetQuery;
import tv.nativ.mioplayout.webservices._2_1.AssetType;

public class MioAssetQueryCriteria {

	/**
	 * Created in the constructor with asset type FILE; setTitle and setAssetType write through to
	 * it.
	 */
	AssetQuery assetQuery;

	String assetType;

	String title;

	String id;

	String abstractText;

	String keywords;

	String productType;

	String productionDate;
	
	/**
	 * The format the production date string was detected in; it is the hyphen format until a date
	 * is set.
	 */
	SimpleDateFormat productionDateFormat;

	String commissioningDate;
	
	SimpleDateFormat commissioningDateFormat;
		
	private final Logger log = Logger.getLogger(MioAssetQueryCriteria.class);
	
	/**
	 * The shared hyphen format instance itself is stored, so every use clones it before parsing or
	 * formatting.
	 */
	private MioAssetQueryCriteria() {
		assetQuery = new AssetQuery();
		assetQuery.setAssetType(AssetType.FILE);
		setProductionDateFormat(MioPlayoutService.HYPHEN_SHORT_DATE_FORMAT);
		setCommissioningDateFormat(MioPlayoutService.HYPHEN_SHORT_DATE_FORMAT);
	}

	public static MioAssetQueryCriteria newInstance() {
		return new MioAssetQueryCriteria();
	}

	public static MioAssetQueryCriteria newInstance(String id) {
		MioAssetQueryCriteria criteria = new MioAssetQueryCriteria();
		criteria.setId(id);
		return criteria;
	}

	public AssetQuery getAssetQuery() {
		return assetQuery;
	}

	/**
	 * Computes the filter text based on the fields that are currently defined.
	 * @return
	 */
	public String getFilterText() {

		// For example, abstract "heart" and keywords "lung" give abstract:"heart" AND
		// keywords:"lung"; with no filter fields set the result is "".
		StringBuffer buf = new StringBuffer();
		if (StringUtils.isNotEmpty(abstractText)) {
			appendFieldToFilter(buf, "abstract", abstractText);
		}
		if (StringUtils.isNotEmpty(keywords)) {
			appendFieldToFilter(buf, "keywords", keywords);
		}
		if (StringUtils.isNotEmpty(productType)) {
			appendFieldToFilter(buf, "product", productType);
			
			// when filtering on "BMJ", explicitly exclude "BMJ Learning"
			if (BmjProductType.lookup(productType) == BmjProductType.BMJ) {
				buf.append(" NOT product:\"BMJ Learning\"");
			}
		}
		if (StringUtils.isNotEmpty(productionDate)) {
			try {
				// The production date's format is detected again just before parsing; the
				// commissioning date relies on the format picked when it was set.
				setProductionDateFormat();
				Date date = ((SimpleDateFormat) productionDateFormat.clone()).parse(productionDate);
				// Whichever format the date was read in, it is written back out in the hyphen
				// format.
				appendFieldToFilter(buf, "productiondate", ((SimpleDateFormat) MioPlayoutService.HYPHEN_SHORT_DATE_FORMAT.clone()).format(date));
			} catch(ParseException e){
				log.error("attempting to add the production date to the filter text.");
				log.error(e);
			}
		}
		if (StringUtils.isNotEmpty(commissioningDate)) {
			try {
				Date date = ((SimpleDateFormat) commissioningDateFormat.clone()).parse(commissioningDate);
				appendFieldToFilter(buf, "commissioningdate", ((SimpleDateFormat) MioPlayoutService.HYPHEN_SHORT_DATE_FORMAT.clone()).format(date));
			} catch(ParseException e){
				log.error("attempting to add the commissioning date to the filter text");
				log.error(e);
			}
		}
		return buf.toString();
	}

	/**
	 * Appends a filter field name and value using normal filtering convention.
	 * This will automatically put logical operations in the correct place.
	 * 
	 * @param buf
	 *            the buffer that is receiving the accumulation of filter terms
	 * @param fieldName
	 *            the name of the field that will be filtered on
	 * @param value
	 *            of the field to filter on
	 * @return
	 */
	private StringBuffer appendFieldToFilter(StringBuffer buf, String fieldName, String value) {
		// AND goes only between terms, so the first term has no leading operator.
		if (buf.length() > 0) {
			buf.append(" AND ");
		}
		// Values go in quoted, a backslash or quote inside a value escaped with a backslash.
		buf.append(fieldName + ":" + "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		return buf;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
		// The raw string stays in the field, while the query gets the value converted by the
		// generated AssetType.fromString.
		assetQuery.setAssetType(AssetType.fromString(assetType));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAbstract() {
		return abstractText;
	}

	public void setAbstract(String text) {
		this.abstractText = text;
	}

	public String getCommissioningDate() {
		return commissioningDate;
	}

	public void setCommissioningDate(String date) {
		// The string is stored first and then its format is detected; a string matching neither
		// format is still kept, only logged, and the format field keeps its earlier value.
		this.commissioningDate = date;
		try {
			setCommissioningDateFormat();
		} catch(ParseException pe) {
			log.error("attempt to set commission date format while setting commission date, failed.");
			log.error(pe);
		}
	}
	
	public SimpleDateFormat getCommissioningDateFormat() {
		return commissioningDateFormat;
	}
	
	public void setCommissioningDateFormat(SimpleDateFormat commissioningDateFormat) {
		this.commissioningDateFormat = commissioningDateFormat;
	}
	
	/**
	 * Tries the hyphen format, then the slash format, each on a clone. A later success overwrites
	 * an earlier one, so a string both formats accept ends with the slash format. It throws only
	 * when both fail, using the second failure's message and offset.
	 */
	void setCommissioningDateFormat() throws ParseException {
		int parseExceptions = 0;
		ParseException pe = null;
		try {
			((SimpleDateFormat) MioPlayoutService.HYPHEN_SHORT_DATE_FORMAT.clone()).parse(commissioningDate);
			setCommissioningDateFormat(MioPlayoutService.HYPHEN_SHORT_DATE_FORMAT);
		} catch(ParseException e) {
			parseExceptions++;
			pe = e;
		}
		try {
			((SimpleDateFormat) MioPlayoutService.SLASH_SHORT_DATE_FORMAT.clone()).parse(commissioningDate);
			setCommissioningDateFormat(MioPlayoutService.SLASH_SHORT_DATE_FORMAT);
		} catch(ParseException e) {
			parseExceptions++;
			pe = e;
		}
		if(parseExceptions > 1) {
			throw new ParseException(pe.getMessage(), pe.getErrorOffset());
		}
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(String date) {
		this.productionDate = date;
		try {
			setProductionDateFormat();
		} catch(ParseException pe) {
			log.error("attempt to set production date format while setting commission date, failed.");
			log.error(pe);
		}
	}
	
	public SimpleDateFormat getProductionDateFormat() {
		return productionDateFormat;
	}
	
	public void setProductionDateFormat(SimpleDateFormat productionDateFormat) {
		this.productionDateFormat = productionDateFormat;
	}
	
	/**
	 * Same detection as setCommissioningDateFormat, applied to productionDate.
	 */
	void setProductionDateFormat() throws ParseException {
		int parseExceptions = 0;
		ParseException pe = null;
		try {
			((SimpleDateFormat) MioPlayoutService.HYPHEN_SHORT_DATE_FORMAT.clone()).parse(productionDate);
			setProductionDateFormat(MioPlayoutService.HYPHEN_SHORT_DATE_FORMAT);
		} catch(ParseException e) {
			parseExceptions++;
			pe = e;
		}
		try {
			((SimpleDateFormat) MioPlayoutService.SLASH_SHORT_DATE_FORMAT.clone()).parse(productionDate);
			setProductionDateFormat(MioPlayoutService.SLASH_SHORT_DATE_FORMAT);
		} catch(ParseException e) {
			parseExceptions++;
			pe = e;
		}
		if(parseExceptions > 1) {
			throw new ParseException(pe.getMessage(), pe.getErrorOffset());
		}
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String type) {
		this.productType = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		assetQuery.setTitle(title);
	}

	/**
	 * True for a non-empty all-digit id such as "123", or for the wildcard "*"; "-5", "12a" and ""
	 * give false.
	 */
	public boolean hasId() {
		boolean hasId = false;
		if(StringUtils.isNotEmpty(getId()) && 
			   (StringUtils.isNumeric(getId()) || getId().equals("*")) ) {
			hasId = true;
		}
		return hasId;
	}

	/**
	 * Only title and asset type count, the two fields written into the AssetQuery; the id is
	 * checked separately by hasId.
	 */
	public boolean hasQueryCriteria() {
		boolean hasQueryCriteria = false;
		if (StringUtils.isNotEmpty(getTitle())) {
			hasQueryCriteria = true;
		}
		if (StringUtils.isNotEmpty(getAssetType())) {
			hasQueryCriteria = true;
		}
		return hasQueryCriteria;
	}

	/**
	 * True when any field that getFilterText can use is non-empty, even a date that later fails to
	 * parse.
	 */
	public boolean hasFilterCriteria() {
		boolean hasFilterCriteria = false;
		if (StringUtils.isNotEmpty(abstractText) || StringUtils.isNotEmpty(keywords)
				|| StringUtils.isNotEmpty(productType) || StringUtils.isNotEmpty(productionDate) 
				|| StringUtils.isNotEmpty(commissioningDate) ) {
			hasFilterCriteria = true;
		}
		return hasFilterCriteria;
	}
}
