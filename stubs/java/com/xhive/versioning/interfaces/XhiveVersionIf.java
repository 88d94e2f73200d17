/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive.versioning.interfaces;

import com.xhive.dom.interfaces.XhiveDocumentIf;
import com.xhive.dom.interfaces.XhiveLibraryChildIf;

import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.Document;

public interface XhiveVersionIf {

	String getId();

	Date getDate();

	XhiveLibraryChildIf getAsLibraryChild();

	XhiveDocumentIf getAsDocument();

	Iterator<XhiveVersionIf> getNextVersions();

	XhiveVersionIf getPreviousVersion();

	XhiveVersionSpaceIf getVersionSpace();

	void checkOut();

	/** Stores the document as a new version following this checked-out one; it becomes the current content. */
	void checkIn(Document document);
}
