/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive.versioning.interfaces;

public interface XhiveVersionSpaceIf {

	XhiveVersionIf getVersionById(String id);

	void remove();
}
