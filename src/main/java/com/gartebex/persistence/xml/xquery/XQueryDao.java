package com.gartebex.persistence.xml.xquery;

import java.util.Map;

import org.w3c.dom.Node;

/**
 * Generic DAO interface for executing XQuery queries.
 * Complex queries can be represented as XQuery objects. These can then be
 * Easily converted to strings for execution.
 */
public interface XQueryDao {

    
    /**
     * All four methods take the XQuery object rather than a string, and return a DOM Node.
     */
    Node executeXQueryOnLibrary( XQuery query, String libraryName );

    
    Node executeXQueryOnLibraryWithParameters(
            XQuery query, String libraryName, Map<String, String> parameters );
    
    Node executeXQueryOnDocument( XQuery query, String libraryName, String documentName );

    
    Node executeXQueryOnDocumentWithParameters(
            XQuery query, String libraryName, String documentName, Map<String, String> parameters );
    
    
}
