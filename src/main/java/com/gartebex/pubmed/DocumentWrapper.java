package com.gartebex.pubmed;

import org.w3c.dom.Document;

/**
 * Very simple wrapper class used to return either a Document or an
 * error message string from the HttpConnector. This is not
 * entirely nice, but should work for now.
 */
public class DocumentWrapper {
	
	private static final String DEFAULT_ERROR_MESSAGE = "An unknown error occurred";
	
	/**
	 * Either constructor leaves exactly one of the document and the error message non-null.
	 * Callers test getDocument() for null, then read getErrorMessage().
	 */
	private Document doc;
	private String errorMessage;
	
	/**
	 * Constructor taking the document that is being wrapped. Note that if
	 * doc is null then the error message is set to a default message.
	 */
	public DocumentWrapper(Document doc) {
		// A null document is treated as a failure and gets the default message.
		if (doc != null) {
			this.doc = doc;
			errorMessage = null;
		} else {
			this.doc = null;
			errorMessage = DEFAULT_ERROR_MESSAGE;
		}
	}
	
	/**
	 * Constructor taking an error message. If the errorMessage is null then
	 * it is replaced with a default message.
	 */
	public DocumentWrapper(String errorMessage) {
		this.doc = null;
		if (errorMessage != null) {
			this.errorMessage = errorMessage;
		} else {
			this.errorMessage = DEFAULT_ERROR_MESSAGE;
		}
	}
	
	/**
	 * @return the doc
	 */
	public Document getDocument() {
		return doc;
	}
	
	/**
	 * @param doc the doc to set
	 */
	public void setDoc(Document doc) {
		this.doc = doc;
	}
	
	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
}
