/*
 * Stores XHTML fragments as documents in an xhive library and reads them back as strings, doing
 * all storage through an XhiveFileManager that must be injected first. On every write the fragment
 * is wrapped in one 'xhtml' element, the transitional doctype is put in front, and the result is
 * parsed with the library's LSParser. The parsed document gets a name and "title" metadata, then
 * the file manager adds it, replaces a document, or stores a new version. On every read the
 * document is looked up, its first 'xhtml' element is found, and each child of that element is
 * serialised and joined. The add-or-update methods first look for the document and fall back to
 * adding it when XhiveDocumentNotFoundException is thrown.
 */
package com.gartebex.staticcms.xhive;

import com.gartebex.staticcms.control.bean.RequestDocument;
import com.gartebex.staticcms.xhive.exception.XhiveDocumentNotFoundException;
import com.gartebex.staticcms.xhive.exception.XhiveDocumentNotVersionedException;
import com.gartebex.staticcms.xhive.exception.XhiveDocumentVersionNotFoundException;
import com.gartebex.staticcms.xhive.exception.XhiveLibraryPathNotFoundException;
import com.xhive.dom.interfaces.XhiveDocumentIf;
import com.xhive.dom.interfaces.XhiveLibraryChildIf;
import com.xhive.dom.interfaces.XhiveLibraryIf;
import com.xhive.dom.interfaces.XhiveNodeIf;
import com.xhive.dom.interfaces.XhiveNodeListIf;

import java.io.IOException;
import java.io.StringReader;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSParser;

/**
 * This class provides methods for reading/writing xhtml fragments to/from xhive
 */
public class XhiveXhtmlManager {

	/**
	 * Set through setXhiveFileManager before any other call; every public method dereferences it,
	 * so an unset field ends in a NullPointerException.
	 */
	private XhiveFileManager xhiveFileManager;

	public static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";

	public static final String XHTML_TRANSITIONAL_DOCTYPE = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";

	/**
	 * A complete page with an empty head and body, used only by generateEmptyXhtmlDocument.
	 */
	private static final String EMPTY_XHTML_DOCUMENT_AS_STRING = XHTML_TRANSITIONAL_DOCTYPE + "\n" +
			"<html xmlns=\"" + XHTML_NAMESPACE + "\" xml:lang=\"en\" lang=\"en\">\n" +
			"<head/><body/></html>";

	/**
	 * Written around each fragment on parse and searched for on read, so both directions depend on
	 * this one name.
	 */
	private static final String FRAGMENT_WRAPPER_ELEMENT = "xhtml";

	/**
	 * The name and title are set on the parsed document before it reaches the library, and the
	 * file manager's result is returned.
	 */
	public XhiveLibraryChildIf addXhtmlFragmentToLibraryFromNodeAsString(String fragmentAsString, String documentName,
			String documentTitle, String libraryPath) throws XhiveLibraryPathNotFoundException {
		XhiveLibraryIf library = xhiveFileManager.getLibrary(libraryPath);
		XhiveDocumentIf newDocument = parseXhtmlFragmentFromString(fragmentAsString, library);
		newDocument.setName(documentName);
		newDocument.getMetadata().put("title", documentTitle);
		return xhiveFileManager.addDocumentToLibrary(newDocument, library);
	}

	/**
	 * The old document is looked up before parsing, so a missing name throws
	 * XhiveDocumentNotFoundException and nothing is parsed or stored.
	 */
	public XhiveLibraryChildIf updateXhtmlFragmentFromNodeAsString(String fragmentAsString, String documentName,
			String documentTitle, String libraryPath) throws XhiveDocumentNotFoundException, XhiveLibraryPathNotFoundException {
		XhiveLibraryIf library = xhiveFileManager.getLibrary(libraryPath);
		XhiveLibraryChildIf oldDocument = xhiveFileManager.getDocumentFromLibrary(documentName, library);
		XhiveDocumentIf newDocument = parseXhtmlFragmentFromString(fragmentAsString, library);
		newDocument.setName(documentName);
		newDocument.getMetadata().put("title", documentTitle);
		return xhiveFileManager.updateDocument(newDocument, oldDocument, library);
	}

	/**
	 * The lookup on the next lines only tests whether the document exists and discards the result;
	 * the update then repeats both lookups itself.
	 */
	public void addOrUpdateXhtmlFragmentFromNodeAsString(String fragmentAsString, String documentName,
			String documentTitle, String libraryPath) throws XhiveLibraryPathNotFoundException {
		XhiveLibraryIf library = xhiveFileManager.getLibrary(libraryPath);
		try {
			xhiveFileManager.getDocumentFromLibrary(documentName, library);
			updateXhtmlFragmentFromNodeAsString(fragmentAsString, documentName, documentTitle, libraryPath);
		} catch (XhiveDocumentNotFoundException e) {
			addXhtmlFragmentToLibraryFromNodeAsString(fragmentAsString, documentName, documentTitle, libraryPath);
		}
	}

	//NB the stored document wraps the whole fragment in a single 'xhtml' element,
	//e.g. <div>Some content</div><div>Another div</div> is stored as
	//<xhtml><div>Some content</div><div>Another div</div></xhtml>
	//.. so we serialise the children of that wrapper element
	public String getXhtmlFragmentAsString(String documentName, String libraryPath) throws XhiveLibraryPathNotFoundException, XhiveDocumentNotFoundException, IOException {
		XhiveLibraryIf library = xhiveFileManager.getLibrary(libraryPath);
		XhiveLibraryChildIf doc = xhiveFileManager.getDocumentFromLibrary(documentName, library);
		return serialiseXhtmlFragmentFromWrappedDocument(doc, library);
	}

	/**
	 * The library path is a plain concatenation, e.g. "/cms" + "/news" gives "/cms/news", so the
	 * separator must come from one of the two parts. The bean passed in is filled with the title
	 * metadata and the unwrapped content, and that same instance is returned.
	 */
	public RequestDocument getRequestDocument(RequestDocument rd, String cmsLibrary) throws XhiveLibraryPathNotFoundException, XhiveDocumentNotFoundException, IOException {
		XhiveLibraryIf library = xhiveFileManager.getLibrary(cmsLibrary + rd.getDocumentPath());
		XhiveLibraryChildIf doc = xhiveFileManager.getDocumentFromLibrary(rd.getDocumentName(), library);
		rd.setDocumentTitle((String) doc.getMetadata().get("title"));
		rd.setContentXml(serialiseXhtmlFragmentFromWrappedDocument(doc, library));
		return rd;
	}

	/**
	 * The document is added like an unversioned one first and only then made versionable.
	 */
	public XhiveLibraryChildIf addVersionedXhtmlFragmentToLibraryFromNodeAsString(String fragmentAsString, String documentName,
			String documentTitle, String libraryPath) throws XhiveLibraryPathNotFoundException {
		XhiveLibraryChildIf document = addXhtmlFragmentToLibraryFromNodeAsString(fragmentAsString, documentName, documentTitle, libraryPath);
		document.makeVersionable();
		return document;
	}

	/**
	 * The stored document is looked up before parsing, so a missing name fails early; the parsed
	 * document carries only the new title and goes with the stored one to updateVersionedDocument.
	 */
	public void updateVersionedXhtmlFragmentFromNodeAsString(String fragmentAsString, String documentName,
			String documentTitle, String libraryPath) throws XhiveDocumentNotFoundException, XhiveDocumentNotVersionedException, XhiveLibraryPathNotFoundException {
		XhiveLibraryIf library = xhiveFileManager.getLibrary(libraryPath);
		XhiveLibraryChildIf libraryDocument = xhiveFileManager.getDocumentFromLibrary(documentName, library);
		XhiveDocumentIf newDocument = parseXhtmlFragmentFromString(fragmentAsString, library);
		newDocument.getMetadata().put("title", documentTitle);
		xhiveFileManager.updateVersionedDocument(newDocument, libraryDocument);
	}

	//TODO what if document not versionable
	public void addOrUpdateVersionedXhtmlFragmentFromNodeAsString(String fragmentAsString, String documentName,
			String documentTitle, String libraryPath) throws XhiveLibraryPathNotFoundException, XhiveDocumentNotVersionedException  {
		// Same probe-then-fall-back pattern as the unversioned method; an
		// XhiveDocumentNotVersionedException from the update is not caught and reaches the caller.
		XhiveLibraryIf library = xhiveFileManager.getLibrary(libraryPath);
		try {
			xhiveFileManager.getDocumentFromLibrary(documentName, library);
			updateVersionedXhtmlFragmentFromNodeAsString(fragmentAsString, documentName, documentTitle, libraryPath);
		} catch (XhiveDocumentNotFoundException e) {
			addVersionedXhtmlFragmentToLibraryFromNodeAsString(fragmentAsString, documentName, documentTitle, libraryPath);
		}
	}

	public String getVersionOfXhtmlFragmentAsString(String documentName, String libraryPath, String versionId) throws XhiveLibraryPathNotFoundException, XhiveDocumentNotFoundException, XhiveDocumentNotVersionedException, XhiveDocumentVersionNotFoundException, IOException {
		// The file manager resolves the name, path and version id, and the result is turned into a
		// library child so it can be unwrapped like a current document.
		XhiveLibraryChildIf document = xhiveFileManager
				.getVersionOfDocument(documentName, libraryPath, versionId)
				.getAsLibraryChild();
		// The library is looked up again here because the serialiser needs it as well as the
		// document.
		return serialiseXhtmlFragmentFromWrappedDocument(document, xhiveFileManager.getLibrary(libraryPath));

	}

	/**
	 * Reads the constant page through the caller's parser, so the document belongs to whatever
	 * library created that parser.
	 */
	protected XhiveDocumentIf generateEmptyXhtmlDocument(XhiveLibraryIf library, LSParser parser) {
		LSInput emptyXhtmlInput = library.createLSInput();
		emptyXhtmlInput.setCharacterStream(new StringReader(EMPTY_XHTML_DOCUMENT_AS_STRING));
		return (XhiveDocumentIf) parser.parse(emptyXhtmlInput);
	}

	protected XhiveDocumentIf parseXhtmlFragmentFromString(String fragmentAsString, XhiveLibraryIf library) {
		//NB need to wrap xhtml fragments in one xhtml element or parsing results in an exception
		String nodeAsString = "<"+ FRAGMENT_WRAPPER_ELEMENT +">" + fragmentAsString + "</" + FRAGMENT_WRAPPER_ELEMENT + ">";
		return parseXhtmlDocumentFromString(nodeAsString, library);
	}

	protected XhiveDocumentIf parseXhtmlDocumentFromString(String nodeAsString, XhiveLibraryIf library) {
		// A new parser and input are made on each call from the target library, so the parsed
		// document is created by that library.
		LSParser parser = library.createLSParser();

		LSInput lsInput = library.createLSInput();
		// The transitional doctype comes first so entity references of XHTML, such as &nbsp;, can
		// be resolved while parsing.
		lsInput.setCharacterStream(new StringReader(XHTML_TRANSITIONAL_DOCTYPE + "\n" +
				nodeAsString));

		// The parse result is cast to XhiveDocumentIf so the callers can set its name and
		// metadata.
		return (XhiveDocumentIf) parser.parse(lsInput);
	}

	private String serialiseXhtmlFragmentFromWrappedDocument(XhiveLibraryChildIf doc, XhiveLibraryIf library) throws IOException {
		// Only the first 'xhtml' element in the document is unwrapped, and all of its child nodes
		// are taken, not only elements.
		XhiveNodeListIf fragments = doc.getElementsByTagNameWalker(FRAGMENT_WRAPPER_ELEMENT).firstNode().getChildNodes();

		StringBuffer content = new StringBuffer();
		// Children are serialised one by one in document order, each without an XML declaration,
		// so the joined string matches the fragment that was stored.
		for (int i = 0; i < fragments.getLength(); i++) {
			XhiveNodeIf fragment = fragments.item(i);
			content.append(xhiveFileManager.serializeDocumentWithoutXmlDeclaration(fragment, library));
		}

		return content.toString();
	}

	/**
	 * Setter injection; it has to run before any other method is used.
	 */
	public void setXhiveFileManager(XhiveFileManager xhiveFileManager) {
		this.xhiveFileManager = xhiveFileManager;
	}

}
