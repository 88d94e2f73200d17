/*
 * Part of the stand-in for the X-Hive client (proprietary, not available): XQuery through
 * Saxon-HE with the node as context item (a library: a document of all its documents' root
 * elements) and the external variables bound.
 */
package com.xhive.impl;

import com.xhive.dom.interfaces.XhiveNodeIf;
import com.xhive.error.XhiveException;
import com.xhive.query.interfaces.XhiveXQueryQueryIf;
import com.xhive.query.interfaces.XhiveXQueryValueIf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.s9api.DOMDestination;
import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.tree.wrapper.VirtualNode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

final class Query implements XhiveXQueryQueryIf {

	private static final Processor SAXON = new Processor(false);

	private final Tx tx;
	/** A DOM node or a Library. */
	private final Object context;
	private final String text;
	private final Map<QName, XdmValue> variables = new LinkedHashMap<QName, XdmValue>();

	Query(Tx tx, Object context, String text) {
		this.tx = tx;
		this.context = context;
		this.text = text;
	}

	@Override
	public void setVariable(String name, Object value) {
		variables.put(new QName(name), XdmAtomicValue.makeAtomicValue(value));
	}

	@Override
	public Iterable<XhiveXQueryValueIf> execute() {
		List<XhiveXQueryValueIf> values = new ArrayList<XhiveXQueryValueIf>();
		try {
			XQueryEvaluator query = SAXON.newXQueryCompiler().compile(text).load();
			query.setContextItem(contextItem());
			for (Map.Entry<QName, XdmValue> variable : variables.entrySet()) {
				query.setExternalVariable(variable.getKey(), variable.getValue());
			}
			for (final XdmItem item : query.evaluate()) {
				values.add(new XhiveXQueryValueIf() {
					@Override
					public XhiveNodeIf asNode() {
						return toNode(item);
					}
				});
			}
		} catch (SaxonApiException e) {
			throw new XhiveException(Driver.FAILED, "XQuery failed: " + e.getMessage(), e);
		}
		return values;
	}

	private XdmItem contextItem() throws SaxonApiException {
		DocumentBuilder builder = SAXON.newDocumentBuilder();
		if (context instanceof Node) {
			return builder.wrap(context);
		}
		List<XdmNode> documents = new ArrayList<XdmNode>();
		for (Document document : ((Library) context).documents()) {
			documents.add(builder.wrap(document));
		}
		XQueryEvaluator view = SAXON.newXQueryCompiler().compile("declare variable $d external; document { for $x in $d return $x/* }").load();
		view.setExternalVariable(new QName("d"), new XdmValue(documents));
		return view.evaluateSingle();
	}

	/** A node of the stored DOM as it is; a node the query built as a new DOM copy. */
	private XhiveNodeIf toNode(XdmItem item) {
		if (!item.isNode()) {
			throw new XhiveException(Driver.FAILED, "Not a node: " + item);
		}
		XdmNode node = (XdmNode) item;
		NodeInfo info = node.getUnderlyingNode();
		if (info instanceof VirtualNode && ((VirtualNode) info).getRealNode() instanceof Node) {
			return (XhiveNodeIf) Dom.wrap(((VirtualNode) info).getRealNode(), Node.class, tx);
		}
		Document document = Dom.newDocument();
		Node parent = node.getNodeKind() == XdmNodeKind.DOCUMENT ? document : document.createDocumentFragment();
		try {
			SAXON.writeXdmValue(node, new DOMDestination(parent));
		} catch (SaxonApiException e) {
			throw new XhiveException(Driver.FAILED, "Cannot copy result " + node, e);
		}
		return (XhiveNodeIf) Dom.wrap(parent == document ? document : parent.getFirstChild(), Node.class, tx);
	}
}
