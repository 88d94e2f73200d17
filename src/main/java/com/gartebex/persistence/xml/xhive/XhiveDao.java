package com.gartebex.persistence.xml.xhive;

import com.gartebex.persistence.xml.xquery.XQuery;
import com.gartebex.persistence.xml.xquery.XQueryDao;
import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.dom.interfaces.XhiveLibraryIf;
import com.xhive.dom.interfaces.XhiveNodeIf;
import com.xhive.query.interfaces.XhiveXQueryQueryIf;
import com.xhive.query.interfaces.XhiveXQueryValueIf;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Every lookup takes the session from xhiveSessionManager, which must be set before use.
 */
public class XhiveDao implements XQueryDao {

    private static final Logger LOG = Logger.getLogger(XhiveDao.class);

    private XhiveSessionManager xhiveSessionManager;

    @Override
    public XhiveNodeIf executeXQueryOnLibrary(XQuery xquery, String libraryPath) {
        // Throws XhiveLibraryNotFoundException when the path does not resolve.
        XhiveNodeIf node = getLibraryNode(libraryPath);
        return executeXQuery(node, xquery);
    }

    @Override
    public XhiveNodeIf executeXQueryOnLibraryWithParameters(XQuery xquery, String libraryPath,
            Map<String, String> parameters) {
        XhiveNodeIf node = getLibraryNode(libraryPath);
        return executeXQueryWithParameters(node, xquery, parameters);
    }

    /**
     * {@inheritDoc}
     *
     * @see XQueryDao#executeXQueryOnDocument(XQuery, java.lang.String,
     *      java.lang.String)
     */
    @Override
    public XhiveNodeIf executeXQueryOnDocument(XQuery xquery, String libraryPath, String document) {
        XhiveNodeIf docNode = getDocument(libraryPath, document);
        return executeXQuery(docNode, xquery);
    }

    @Override
    public XhiveNodeIf executeXQueryOnDocumentWithParameters(XQuery xquery, String libraryPath, String document,
            Map<String, String> parameters) {
        XhiveNodeIf docNode = getDocument(libraryPath, document);
        return executeXQueryWithParameters(docNode, xquery, parameters);
    }

    /**
     * Gets document represented by document name using given library path.
     *
     * @param libraryPath
     * @param document
     * @return the document node
     */
    public XhiveNodeIf getDocument(String libraryPath, String document) {
        // Throws XhiveLibraryNotFoundException when the library is missing, or
        // XhiveDocumentNotFoundException when the document is missing.
        XhiveLibraryIf node = getLibraryNode(libraryPath);
        XhiveNodeIf docNode = node.get(document);
        if (docNode == null) {
            throw new XhiveDocumentNotFoundException(
                    "Cannot find document '" + document + "' for library path '" + libraryPath + "'");
        }
        return docNode;
    }

    /**
     * Does not check for null, unlike the two-argument overload, so a missing path returns null.
     */
    public XhiveNodeIf getDocument(String fullPathToDocument) {
        XhiveLibraryIf rootLibrary = getRootNode();
        return rootLibrary.getByPath(fullPathToDocument);
    }

    /**
     * Execute the XQuery on the given node.
     *
     * @param rootNode
     *            the node representing the starting point of the query.
     *
     * @param xqueryIn
     *            the xquery statement
     *
     * @return the first xhive node value of the results, or null if none or
     *         if it has no child nodes.
     */
    protected XhiveNodeIf executeXQuery(XhiveNodeIf rootNode, XQuery xqueryIn) {
        LOG.debug("Received xqueryIn: \n" + xqueryIn.getXQuery());
        XhiveNodeIf node = null;

        // Only the first result is used; any further results are ignored.
        Iterator<? extends XhiveXQueryValueIf> result = rootNode.executeXQuery(xqueryIn.getXQuery()).iterator();

        if (result.hasNext()) {
            node = result.next().asNode();
        }

        // finally, if there are no child nodes (i.e. empty element), then
        // return null.
        if (node != null && !node.hasChildNodes()) {
            node = null;
        }

        return node;
    }

    /**
     * Execute the XQuery on the given node with the given parameters.
     *
     * @param rootNode
     * @param xquery
     * @param parameters
     * @return the first xhive node value of the results, or null if none.
     */
    protected XhiveNodeIf executeXQueryWithParameters(XhiveNodeIf rootNode, XQuery xquery,
            Map<String, String> parameters) {
        LOG.debug("Executing xquery: \n" + xquery.getXQuery());
        XhiveNodeIf node = null;
        XhiveXQueryQueryIf xHiveXquery = rootNode.createXQuery(xquery.getXQuery());

        // Null parameters are allowed and run the query with no variables bound.
        if (parameters != null) {
            for (String param : parameters.keySet()) {
                xHiveXquery.setVariable(param, parameters.get(param));
            }
        }

        Iterator<? extends XhiveXQueryValueIf> result = xHiveXquery.execute().iterator();

        if (result.hasNext()) {
            node = result.next().asNode();
        }

        // as in executeXQuery, an empty element (no result) is returned as null.
        if (node != null && !node.hasChildNodes()) {
            node = null;
        }

        return node;
    }

    protected XhiveLibraryIf getLibraryNode(String rootNodePath) {
        XhiveLibraryIf rootLibrary = getRootNode();
        // The cast fails with ClassCastException if the path resolves to a non-library node.
        XhiveLibraryIf libraryNode = (XhiveLibraryIf) rootLibrary.getByPath(rootNodePath);
        if (libraryNode == null) {
            throw new XhiveLibraryNotFoundException("Cannot find library for path " + rootNodePath);
        }
        return libraryNode;
    }

    /**
     * Needs a session from the manager; no null check is made on it.
     */
    protected XhiveLibraryIf getRootNode() {
        XhiveSessionIf session = xhiveSessionManager.getSession();
        return session.getDatabase().getRoot();
    }

    public void setXhiveSessionManager(XhiveSessionManager xhiveSessionManager) {
        this.xhiveSessionManager = xhiveSessionManager;
    }
}
