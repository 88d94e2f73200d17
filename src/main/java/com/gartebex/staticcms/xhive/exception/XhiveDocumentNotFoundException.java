/*
 * Checked exception for a document name that is missing from a library; the message holds the name
 * and a library path, taken from the library's full path by the second constructor.
 */
package com.gartebex.staticcms.xhive.exception;

import com.xhive.dom.interfaces.XhiveLibraryIf;

public class XhiveDocumentNotFoundException extends XhiveFileException {

	private static final long serialVersionUID = 1909021477887254743L;

	public XhiveDocumentNotFoundException(final String documentName, final String libraryPath) {
		super("Can't find document " + documentName + " in library " + libraryPath);
	}

	public XhiveDocumentNotFoundException(final String documentName, final XhiveLibraryIf library) {
		this(documentName, library.getFullPath());
	}
}
