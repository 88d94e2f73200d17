/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive.core.interfaces;

import java.util.Map;

public interface XhiveDriverIf {

	boolean isInitialized();

	void setConnectionTimeout(int timeout);

	void init(int cachePages);

	XhiveSessionIf createSession();

	void close();

	Map<String, Number> getStatistics();
}
