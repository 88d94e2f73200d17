package com.gartebex.staticcms.control.bean;

import com.gartebex.staticcms.xhive.DocumentVersionInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Form bean for one document request; the string setters trim their input, so passing null to them
 * fails instead of storing null.
 */
public class RequestDocument {
	
	private String documentName;
	private String documentTitle;
	private String documentPath;
	private String documentVersion;
	private String contentXml;
	private List<DocumentVersionInfo> allVersionInfo;
	
	/**
	 * The name of the document in the XML database.
	 */
	public String getDocumentName() {
		return documentName;
	}
	public void setDocumentName(String documentName) {
		// Trims the name, so lookups by this value are not affected by surrounding whitespace.
		this.documentName = documentName.trim();
	}
	
	/**
	 * The path of the document.
	 */
	public String getDocumentPath() {
		return documentPath;
	}
	public void setDocumentPath(String documentPath) {
		this.documentPath = documentPath.trim();
	}
	
	public String getContentXml() {
		return contentXml;
	}
	public void setContentXml(String contentXml) {
		this.contentXml = contentXml;
	}
	
	/**
	 * The metadata title of the document, which may or may not be the 
	 * same as the documentName.
	 */
	public String getDocumentTitle() {
		return documentTitle;
	}
	public void setDocumentTitle(String documentTitle) {
		// A blank or null title is ignored and the previous title is kept, so this setter cannot
		// clear the title.
		if (StringUtils.isNotBlank(documentTitle)) {
			this.documentTitle = documentTitle.trim();
		}
	}
	public String getDocumentVersion() {
		return documentVersion;
	}
	public void setDocumentVersion(String documentVersion) {
		this.documentVersion = documentVersion.trim();
	}
	public List<DocumentVersionInfo> getAllVersionInfo() {
		return allVersionInfo;
	}
	public void setAllVersionInfo(List<DocumentVersionInfo> allVersionInfo) {
		this.allVersionInfo = allVersionInfo;
	}
}
