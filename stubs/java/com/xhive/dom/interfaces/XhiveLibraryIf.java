/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive.dom.interfaces;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSSerializer;

/** A library: documents and libraries by name; appendChild/removeChild add and remove documents. */
public interface XhiveLibraryIf extends XhiveLibraryChildIf {

	XhiveLibraryChildIf get(String name);

	/** A path of names separated by '/', relative to this library; null when nothing is there. */
	XhiveLibraryChildIf getByPath(String path);

	Iterable<XhiveLibraryChildIf> getChildren();

	LSParser createLSParser();

	LSInput createLSInput();

	LSSerializer createLSSerializer();
}
