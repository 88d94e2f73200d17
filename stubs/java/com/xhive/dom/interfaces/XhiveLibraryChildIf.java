/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive.dom.interfaces;

import com.xhive.versioning.interfaces.XhiveVersionIf;

import java.util.Date;
import java.util.Map;

/** A document or a library inside a library. */
public interface XhiveLibraryChildIf extends XhiveNodeIf {

	String getName();

	void setName(String name);

	String getFullPath();

	XhiveLibraryIf getOwnerLibrary();

	Date getLastModified();

	Map<String, String> getMetadata();

	void makeVersionable();

	/** The current version, or null when the child is not versionable. */
	XhiveVersionIf getXhiveVersion();

	XhiveTreeWalkerIf getElementsByTagNameWalker(String tagName);
}
