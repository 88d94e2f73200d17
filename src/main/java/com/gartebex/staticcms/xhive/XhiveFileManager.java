/*
 * Manages documents in an Xhive XML database for callers that work with library paths, document
 * names and XML strings. Each public operation starts by resolving a library from the database
 * root through the injected session manager, then looks up children by name, so the session
 * manager must be set before any call. Unversioned updates replace a document by removing the old
 * child and appending a newly parsed one. Versioned updates check new content into the document's
 * last version. Missing libraries, documents or versions surface as dedicated checked exceptions.
 */
package com.gartebex.staticcms.xhive;

import com.gartebex.persistence.xml.xhive.XhiveSessionManager;
import com.gartebex.staticcms.xhive.exception.XhiveDocumentNotFoundException;
import com.gartebex.staticcms.xhive.exception.XhiveDocumentNotVersionedException;
import com.gartebex.staticcms.xhive.exception.XhiveDocumentVersionNotFoundException;
import com.gartebex.staticcms.xhive.exception.XhiveLibraryPathNotFoundException;
import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.dom.interfaces.XhiveDocumentIf;
import com.xhive.dom.interfaces.XhiveLibraryChildIf;
import com.xhive.dom.interfaces.XhiveLibraryIf;
import com.xhive.dom.interfaces.XhiveNodeIf;
import com.xhive.versioning.interfaces.XhiveVersionIf;
import com.xhive.versioning.interfaces.XhiveVersionSpaceIf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSSerializer;

public class XhiveFileManager {

    /**
     * Source of the database session used by getLibrary; it is null until setXhiveSessionManager
     * runs, so any call made before then fails at the first library lookup.
     */
    private XhiveSessionManager xhiveSessionManager;

    /***********************************************************************************************************************************
     * Basic document CRUD
     ***********************************************************************************************************************************/

    public XhiveLibraryChildIf addDocumentToLibraryFromNodeAsString(String nodeAsString, String documentName, String documentTitle, String libraryPath) throws XhiveLibraryPathNotFoundException {
        // The XML is parsed with a parser made by the target library, and the result is named and
        // given a "title" metadata entry before it is appended; no check is made for an existing
        // child with the same name.
        XhiveLibraryIf library = getLibrary(libraryPath);
        XhiveDocumentIf newDocument = this.parseXmlDocumentFromString(nodeAsString, library);
        newDocument.setName(documentName);
        newDocument.getMetadata().put("title", documentTitle);
        return this.addDocumentToLibrary(newDocument, library);
    }

    public XhiveLibraryChildIf addDocumentToLibrary(XhiveDocumentIf newDocument, XhiveLibraryIf library) {
        // appendChild returns the appended node, which is cast so that callers receive it as a
        // library child.
        return (XhiveLibraryChildIf) library.appendChild(newDocument);
    }

    public XhiveLibraryChildIf updateDocumentFromNodeAsString(String nodeAsString, String documentName, String documentTitle, String libraryPath)
            throws XhiveDocumentNotFoundException, XhiveLibraryPathNotFoundException {

        XhiveLibraryIf library = getLibrary(libraryPath);
        // The old document is looked up before the XML is parsed, so a missing name throws
        // XhiveDocumentNotFoundException before any parsing work is done.
        XhiveLibraryChildIf oldDocument = getDocumentFromLibrary(documentName, library);
        XhiveDocumentIf newDocument = this.parseXmlDocumentFromString(nodeAsString, library);
        newDocument.setName(documentName);
        newDocument.getMetadata().put("title", documentTitle);
        return this.updateDocument(newDocument, oldDocument, library);
    }

    // replaces a document by removing the old one and appending the new one
    public XhiveLibraryChildIf updateDocument(XhiveDocumentIf newDocument, XhiveLibraryChildIf oldDocument, XhiveLibraryIf library) {
        // The old child is removed before the new one is appended, so the library never holds both
        // under the same name at once; if the append then fails, the old document is already gone.
        library.removeChild(oldDocument);
        return this.addDocumentToLibrary(newDocument, library);
    }

    public void addOrUpdateDocumentFromNodeAsString(String nodeAsString, String documentName, String documentTitle, String libraryPath)
            throws XhiveLibraryPathNotFoundException {
        XhiveLibraryIf library = getLibrary(libraryPath);
        try {
            // Only the exception from this lookup matters and its result is discarded; the update
            // path then resolves the library and the document again by name.
            getDocumentFromLibrary(documentName, library);
            // doc was found in library so updating it.
            this.updateDocumentFromNodeAsString(nodeAsString, documentName, documentTitle, libraryPath);
        } catch (XhiveDocumentNotFoundException e) {
            // doc not found so must be adding it.
            this.addDocumentToLibraryFromNodeAsString(nodeAsString, documentName, documentTitle, libraryPath);
        }
    }

    public String getDocumentAsString(String documentName, String libraryPath) throws XhiveLibraryPathNotFoundException, XhiveDocumentNotFoundException {
        XhiveLibraryIf library = getLibrary(libraryPath);
        XhiveLibraryChildIf doc = getDocumentFromLibrary(documentName, library);
        // The stored document is returned as XML text produced by the child's own serialization,
        // not as the original input string.
        return doc.toXml();
    }

    public void removeDocumentFromLibrary(String documentName, String libraryPath) throws XhiveLibraryPathNotFoundException {
        XhiveLibraryIf library = getLibrary(libraryPath);
        // Unlike getDocumentFromLibrary, a name that is absent here is a silent no-op rather than
        // an exception.
        XhiveLibraryChildIf doc = library.get(documentName);
        if (doc != null) {
            library.removeChild(doc); // remove from library
        }
    }

    /***********************************************************************************************************************************
     * Versioned Document CRUD
     ***********************************************************************************************************************************/

    public XhiveLibraryChildIf addVersionedDocumentToLibraryFromNodeAsString(String nodeAsString, String documentName, String documentTitle,
            String libraryPath) throws XhiveLibraryPathNotFoundException {
        XhiveLibraryChildIf document = this.addDocumentToLibraryFromNodeAsString(nodeAsString, documentName, documentTitle, libraryPath);
        // Versioning is enabled only after the append, so the version history starts from the
        // content just stored.
        document.makeVersionable();
        return document;
    }

    public XhiveLibraryChildIf addVersionedDocumentToLibrary(XhiveDocumentIf newDocument, XhiveLibraryIf library) {
        XhiveLibraryChildIf document = this.addDocumentToLibrary(newDocument, library);
        document.makeVersionable();
        return document;
    }

    public void updateVersionedDocumentFromNodeAsString(String nodeAsString, String documentName, String documentTitle,String libraryPath)
            throws XhiveDocumentNotFoundException, XhiveDocumentNotVersionedException, XhiveLibraryPathNotFoundException {

        XhiveLibraryIf library = getLibrary(libraryPath);
        // The document must already exist; its name stays unchanged because the parsed content is
        // checked in as a version of it, while the title is carried in the new content's metadata.
        XhiveLibraryChildIf libraryDocument = this.getDocumentFromLibrary(documentName, library);
        XhiveDocumentIf newDocument = this.parseXmlDocumentFromString(nodeAsString, library);
        newDocument.getMetadata().put("title", documentTitle);
		this.updateVersionedDocument(newDocument, libraryDocument);
    }

    public void updateVersionedDocument(Document newDocument, XhiveLibraryChildIf libraryDocument) throws XhiveDocumentNotVersionedException {
        // getXhiveVersion gives the document's last version, and null means the document was never
        // made versionable.
        XhiveVersionIf lastVersion = libraryDocument.getXhiveVersion();

        if (lastVersion == null) {
            throw new XhiveDocumentNotVersionedException(libraryDocument);
        }

        // The last version has to be checked out before checkIn will accept new content for it;
        // earlier versions stay in the history.
        lastVersion.checkOut();
        lastVersion.checkIn(newDocument); // check the new version into the existing last version.

    }
    
    /**
     * This works like addOrUpdateDocumentFromNodeAsString but routes to the versioned add and
     * update. A document that is found but not versioned makes the update throw
     * XhiveDocumentNotVersionedException rather than being replaced.
     */
    public void addOrUpdateVersionedDocumentFromNodeAsString(String nodeAsString, String documentName, String documentTitle,String libraryPath) throws XhiveLibraryPathNotFoundException, XhiveDocumentNotVersionedException {
        XhiveLibraryIf library = getLibrary(libraryPath);
        
        try {
            getDocumentFromLibrary(documentName, library);
            // doc was found in library so updating it.
            this.updateVersionedDocumentFromNodeAsString(nodeAsString, documentName, documentTitle, libraryPath);
        } catch (XhiveDocumentNotFoundException e) {
            // doc not found so must be adding it.
            this.addVersionedDocumentToLibraryFromNodeAsString(nodeAsString, documentName, documentTitle, libraryPath);
        }
    }
    
    /***********************************************************************************************************************************
     * Versioning functions
     ***********************************************************************************************************************************/
    
    /*
     * Returns a list of objects containing the id, string length, last-modified date and actual version date for each version of the given document.
     */
    public List<DocumentVersionInfo> getDocumentVersions(String documentName, String libraryPath) throws XhiveLibraryPathNotFoundException, 
    	XhiveDocumentNotFoundException, XhiveDocumentNotVersionedException {
    	// The list is ordered newest first. For example, a chain v1 <- v2 <- v3 yields [v3, v2,
    	// v1], and a document with a single version yields a one-element list.
    	List<DocumentVersionInfo> versionInfoList = new ArrayList<DocumentVersionInfo>();
    	
    	XhiveLibraryChildIf document = getDocumentFromLibrary(documentName, libraryPath);
    	
    	// get version history of document starting with the most recent version
        XhiveVersionIf version = document.getXhiveVersion();
        if (version == null) {
            throw new XhiveDocumentNotVersionedException(document);
        }
        
        // The last version is added before the loop because the loop condition moves to the
        // previous version before each add.
        versionInfoList.add(new DocumentVersionInfo(version));
        
        // The loop stops when getPreviousVersion returns null, which marks the first version.
        while((version = version.getPreviousVersion()) != null) {
        	versionInfoList.add(new DocumentVersionInfo(version));
        }
    	
        // only the chain of previous versions is followed; branches (alternate versions) are not traversed.
        
        return versionInfoList;
    }
    
	/*
     *  Returns a specific Xhive version of a given document.
     */
    public XhiveVersionIf getVersionOfDocument(String documentName, String libraryPath, String versionId) throws XhiveLibraryPathNotFoundException, XhiveDocumentNotFoundException, XhiveDocumentNotVersionedException, XhiveDocumentVersionNotFoundException {
        // The version id is resolved against the whole version space of the document, so any id
        // returned by getDocumentVersions can be passed here.
        XhiveLibraryChildIf document = this.getDocumentFromLibrary(documentName, libraryPath);
        XhiveVersionIf lastVersion = document.getXhiveVersion();

        if (lastVersion == null) {
            throw new XhiveDocumentNotVersionedException(document);
        }

        // look up the requested version by id in the document's version space
        XhiveVersionSpaceIf versionSpace = lastVersion.getVersionSpace();
        
        // An unknown id returns null from the version space, which is turned into
        // XhiveDocumentVersionNotFoundException carrying both the document and the id.
        XhiveVersionIf requestedVersion = versionSpace.getVersionById(versionId);
        
        if (requestedVersion == null) {
            throw new XhiveDocumentVersionNotFoundException(document, versionId);
        }

        return requestedVersion;
    }

    /*
     *  Returns the string output of a specific Xhive version of a given document.
     */
    public String getVersionOfDocumentAsString(String documentName, String libraryPath, String versionId) throws XhiveLibraryPathNotFoundException, XhiveDocumentNotFoundException, XhiveDocumentNotVersionedException, XhiveDocumentVersionNotFoundException {
    	
        // All lookup failures from getVersionOfDocument propagate unchanged; only the successful
        // path reaches serialization.
        XhiveVersionIf version = this.getVersionOfDocument(documentName, libraryPath, versionId);
        XhiveLibraryChildIf doc = version.getAsLibraryChild();
        // The requested version is serialized as a library child, so the text reflects that
        // version rather than the current document.
        return doc.toXml();
    }
    
    /**
     * Reverting does not delete later versions. It checks the requested version's content in on
     * top of the last version. For example, with versions 1, 2 and 3, reverting to 1 leaves all
     * three in place and puts version 1's content after version 3.
     */
    public void revertDocumentToVersion(String documentName, String libraryPath, String versionId) throws XhiveLibraryPathNotFoundException, XhiveDocumentNotFoundException, XhiveDocumentNotVersionedException, XhiveDocumentVersionNotFoundException {
    	
    	XhiveLibraryChildIf document = this.getDocumentFromLibrary(documentName, libraryPath);
        XhiveVersionIf lastVersion = document.getXhiveVersion();

        if (lastVersion == null) {
            throw new XhiveDocumentNotVersionedException(document);
        }

        // find the requested version to revert to
        XhiveVersionIf requestedVersion = this.getVersionOfDocument(documentName, libraryPath, versionId); 
        
        // need to checkout the version you are editing before checking in the new version to it
        lastVersion.checkOut();
        // The requested version is taken as a document and checked into the last version after the
        // checkout above.
        lastVersion.checkIn(requestedVersion.getAsDocument()); // check the new version into the existing last version.
    }
    
    
    /**
     * Unlike removeDocumentFromLibrary, this also deletes every stored version. A name that is
     * absent is a silent no-op.
     */
    public void removeDocumentFromLibraryIncludingVersionSpace(String documentName, String libraryPath) throws XhiveLibraryPathNotFoundException {
        XhiveLibraryIf library = getLibrary(libraryPath);
        XhiveLibraryChildIf doc = library.get(documentName);
        if (doc != null) {
            // The version space is reached through the document, so it is looked up and removed
            // while the document is still in the library.
            XhiveVersionIf lastVersion = doc.getXhiveVersion();
            if (lastVersion != null) {
            	// remove entire version space of doc if doc is versioned 
                XhiveVersionSpaceIf documentVersionSpace = lastVersion.getVersionSpace();
                documentVersionSpace.remove();
            }
            // Unversioned documents skip the version-space step and are only detached from the
            // library.
            library.removeChild(doc); // remove from library
    	}
    }

    /***********************************************************************************************************************************
     * Utilities
     ***********************************************************************************************************************************/

    public List<String> listDocumentsInlibrary(String libraryPath) throws XhiveLibraryPathNotFoundException {

        // Only the names of direct children are collected, not nested libraries' contents; an
        // empty library gives an empty list.
        List<String> documents = new ArrayList<String>();

        XhiveLibraryIf library = getLibrary(libraryPath);
    
        for (XhiveNodeIf document : library.getChildren()) {
            XhiveLibraryChildIf libdoc = (XhiveLibraryChildIf) document;
            // Only DOM document nodes count as documents; each child is cast to a library child
            // first.
            if (libdoc.getNodeType() == Node.DOCUMENT_NODE) {
                documents.add(libdoc.getName());
            }
        }

        return documents;
    }

    public List<String> listLibrariesInlibrary(String libraryPath) throws XhiveLibraryPathNotFoundException {

        List<String> libraries = new ArrayList<String>();

        XhiveLibraryIf library = getLibrary(libraryPath);

        for (XhiveNodeIf node : library.getChildren()) {
            XhiveLibraryChildIf libdoc = (XhiveLibraryChildIf) node; // go through list of children and keep non-documents only
            // Every child that is not a document node is reported, so any non-document child type
            // lands in this list.
            if (libdoc.getNodeType() != Node.DOCUMENT_NODE) { // non document child
                libraries.add(libdoc.getName());
            }
        }

        return libraries;
    }
    
    
    /**
     * Only the direct document children of the library are compared, by their last-modified date.
     */
    public List<String> getLibraryDocumentsNewerThan(String libraryPath, Date earliest) throws XhiveLibraryPathNotFoundException {

        List<String> newerDocuments = new ArrayList<String>();

        XhiveLibraryIf library = getLibrary(libraryPath);

        for (XhiveNodeIf document : library.getChildren()) {
            XhiveLibraryChildIf libdoc = (XhiveLibraryChildIf) document;
           // The check is strictly after, so a document modified exactly at earliest is left out.
           if (libdoc.getNodeType() == Node.DOCUMENT_NODE && libdoc.getLastModified().after(earliest)) {
               newerDocuments.add(libdoc.getName());
           }
        }

        return newerDocuments;
    }

    public XhiveLibraryIf getLibrary(String libraryPath) throws XhiveLibraryPathNotFoundException {

        XhiveSessionIf session = xhiveSessionManager.getSession();
        // The path is resolved from the database root using the current session, and the result is
        // cast to a library.
        XhiveLibraryIf library = (XhiveLibraryIf) session.getDatabase().getRoot().getByPath(libraryPath);

        // A path that resolves to nothing becomes XhiveLibraryPathNotFoundException, so callers
        // never receive a null library.
        if (library == null) {
            throw new XhiveLibraryPathNotFoundException("No library found at path: " + libraryPath);
        }

        return library;
    }

    public XhiveLibraryChildIf getDocumentFromLibrary(String documentName, XhiveLibraryIf library) throws XhiveDocumentNotFoundException {
    
        // The lookup is by exact name among direct children and returns null when there is no
        // match.
        XhiveLibraryChildIf document = library.get(documentName);
    
        if (document == null) {
           throw new XhiveDocumentNotFoundException(documentName,library);
        }
    
        return document;
    }

    /**
     * This overload resolves the library first, so a bad path fails before the name is looked up.
     */
    public XhiveLibraryChildIf getDocumentFromLibrary(String documentName, String libraryPath) throws XhiveLibraryPathNotFoundException, XhiveDocumentNotFoundException {
        XhiveLibraryIf library = this.getLibrary(libraryPath);
        return this.getDocumentFromLibrary(documentName, library);
    }

    public int countDocumentsInLibrary(String libraryPath) throws XhiveLibraryPathNotFoundException {
        // The count builds the full list of document names and takes its size; libraries among the
        // children are not counted.
        return this.listDocumentsInlibrary(libraryPath).size();
    }

    /***********************************************************************************************************************************
     * Low-level utilities for parsing and serializing documents.
     ***********************************************************************************************************************************/

    protected XhiveDocumentIf parseXmlDocumentFromString(String nodeAsString, XhiveLibraryIf library) {
        // Both parser and input come from the target library, so the parsed document is created
        // for that library before it is appended.
        LSParser parser = library.createLSParser();
        LSInput lsInput = library.createLSInput();
        // The XML is supplied as a character stream, so no byte decoding takes place and any
        // encoding named in the string's declaration does not change how it is read.
        lsInput.setCharacterStream(new StringReader(nodeAsString));
        return (XhiveDocumentIf) parser.parse(lsInput);
    }
    
    protected String serializeDocumentWithoutXmlDeclaration(XhiveNodeIf doc, XhiveLibraryIf library) throws IOException {
        LSSerializer serialiser = library.createLSSerializer();
        // "xml-declaration" is the standard DOM Level 3 setting that drops the leading declaration
        // from the output.
        serialiser.getDomConfig().setParameter("xml-declaration", false);
        BufferedReader reader = new BufferedReader(doc.toXml(serialiser));
        StringBuffer documentAsString = new StringBuffer();
        // The text is copied in chunks of up to 4096 characters; for example, a 10,000-character
        // document is read as 4096, 4096 and 1808 characters before read returns -1.
        char[] buffer = new char[4096];
        int read;
        // copied as read, line terminators included
        while ((read = reader.read(buffer)) != -1) {
            documentAsString.append(buffer, 0, read);
        }
        return documentAsString.toString();
    }

    /**
     * Setter injection of the session manager used by getLibrary; it must be called before any
     * other method.
     */
    public void setXhiveSessionManager(XhiveSessionManager xhiveSessionManager) {
        this.xhiveSessionManager = xhiveSessionManager;
    }

}
