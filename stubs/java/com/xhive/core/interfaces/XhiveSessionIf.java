/*
 * Stand-in for the X-Hive XML database client API (proprietary, not available): only the members
 * the gartebex code calls, served by the folder-backed store in com.xhive.impl.
 */
package com.xhive.core.interfaces;

public interface XhiveSessionIf {

	void connect(String user, String password, String database);

	void setSessionName(String name);

	void begin();

	void commit();

	void rollback();

	void setRollbackOnly();

	boolean isRollbackOnly();

	boolean isOpen();

	void setReadOnlyMode(boolean readOnly);

	boolean getReadOnlyMode();

	void join();

	void leave();

	void disconnect();

	void terminate();

	boolean isConnected();

	XhiveDatabaseIf getDatabase();
}
