/*
 * Holds a snapshot of one document version: its id, version date, the library child's
 * last-modified date, the length of its XML text, and whether any version follows it.
 */
package com.gartebex.staticcms.xhive;

import com.xhive.dom.interfaces.XhiveLibraryChildIf;
import com.xhive.versioning.interfaces.XhiveVersionIf;

import java.util.Date;

public class DocumentVersionInfo {
	
	private String id;
	private Date lastModified;
	private int size;
	private Date date;
	private boolean isLatestVersion;
	
	public DocumentVersionInfo(XhiveVersionIf version) {
		id = version.getId();
		XhiveLibraryChildIf doc = version.getAsLibraryChild();
		lastModified = doc.getLastModified();
		size = doc.toXml().length();
		date = version.getDate();
		// A version counts as latest when it has no next-version iterator or that iterator is
		// empty.
		isLatestVersion = version.getNextVersions() == null || !version.getNextVersions().hasNext();
	}
	
	public String getId() {
		return id;
	}
	public Date getLastModified() {
		return lastModified;
	}
	public int getSize() {
		return size;
	}
	public Date getDate() {
		return date;
	}
	public boolean getIsLatestVersion() {
		return isLatestVersion;
	}
}
