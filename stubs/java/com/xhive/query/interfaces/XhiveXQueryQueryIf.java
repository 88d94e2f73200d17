/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive.query.interfaces;

public interface XhiveXQueryQueryIf {

	/** Binds an external variable the query declares. */
	void setVariable(String name, Object value);

	Iterable<XhiveXQueryValueIf> execute();
}
