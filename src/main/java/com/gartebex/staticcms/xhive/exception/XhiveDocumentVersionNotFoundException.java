/*
 * Checked exception for a version id that a document does not have; the message shows the
 * requested id and the document's full path.
 */
package com.gartebex.staticcms.xhive.exception;

import com.xhive.dom.interfaces.XhiveLibraryChildIf;

public class XhiveDocumentVersionNotFoundException extends XhiveFileException {


	private static final long serialVersionUID = 5856382874102602013L;

	public XhiveDocumentVersionNotFoundException(XhiveLibraryChildIf document, String versionId) {
		super("Version " + versionId + " not found for document " + document.getFullPath());
	}

}
