/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive.dom.interfaces;

import org.w3c.dom.NodeList;

public interface XhiveNodeListIf extends NodeList {

	XhiveNodeIf item(int index);
}
