/*
 * Checked exception for a document that has to be versionable but is not. All four constructors
 * lead to the first one, which builds the message from a document name and a library path. The
 * others take these values from a library's full path, a document's name, or the document's owner
 * library.
 */
package com.gartebex.staticcms.xhive.exception;

import com.xhive.dom.interfaces.XhiveLibraryChildIf;
import com.xhive.dom.interfaces.XhiveLibraryIf;

public class XhiveDocumentNotVersionedException extends XhiveFileException {


	private static final long serialVersionUID = -6162931295278736997L;

	public XhiveDocumentNotVersionedException(String documentName, String libraryPath) {
		super("Document " + documentName + " in library " + libraryPath + " must be made versionable!");
	}

	public XhiveDocumentNotVersionedException(String documentName, XhiveLibraryIf library) {
		this(documentName, library.getFullPath());
	}

	public XhiveDocumentNotVersionedException(XhiveLibraryChildIf document, XhiveLibraryIf library) {
		this(document.getName(), library);
	}

	public XhiveDocumentNotVersionedException(XhiveLibraryChildIf document) {
		// The library path comes from the document's own owner library, so no library needs to be
		// passed in.
		this(document.getName(), document.getOwnerLibrary().getFullPath());
	}


}
