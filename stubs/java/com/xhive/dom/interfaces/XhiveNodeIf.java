/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive.dom.interfaces;

import com.xhive.query.interfaces.XhiveXQueryQueryIf;
import com.xhive.query.interfaces.XhiveXQueryValueIf;

import java.io.Reader;

import org.w3c.dom.Node;
import org.w3c.dom.ls.LSSerializer;

public interface XhiveNodeIf extends Node {

	XhiveNodeListIf getChildNodes();

	/** Runs the query with this node as its context item. */
	Iterable<XhiveXQueryValueIf> executeXQuery(String query);

	XhiveXQueryQueryIf createXQuery(String query);

	/** The node as XML text, without an XML declaration. */
	String toXml();

	Reader toXml(LSSerializer serializer);
}
