/*
 * Stand-in for an X-Hive database session (proprietary, not available): a transaction takes the
 * database's lock (shared when read-only), works on its own copy of the database folder and
 * commit puts that copy in place; rollback drops it.
 */
package com.xhive.impl;

import com.xhive.core.interfaces.XhiveDatabaseIf;
import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.dom.interfaces.XhiveLibraryIf;
import com.xhive.error.XhiveException;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.StampedLock;

public class Session implements XhiveSessionIf {

	private final Driver driver;
	private final int opened;
	private String name;
	private File database;
	private boolean connected;
	private boolean terminated;
	private boolean readOnly;
	private boolean rollbackOnly;
	/** The thread the session is joined to; operations from other threads are refused. */
	private Thread owner = Thread.currentThread();
	private Tx tx;
	private StampedLock lock;
	private long stamp;

	Session(Driver driver, int opened) {
		this.driver = driver;
		this.opened = opened;
	}

	@Override
	public synchronized void connect(String user, String password, String databaseName) {
		driver.check(opened);
		String known = Tx.load(new File(driver.location, "users.properties")).get(user);
		if (known == null || !known.equals(password)) {
			throw new XhiveException(Driver.FAILED, "Wrong user name or password for " + user);
		}
		File folder = new File(driver.location, databaseName);
		if (!Tx.isName(databaseName) || !folder.isDirectory()) {
			throw new XhiveException(Driver.FAILED, "No database " + databaseName + " at " + driver.location);
		}
		database = folder;
		connected = true;
	}

	@Override
	public void setSessionName(String name) {
		this.name = name;
	}

	@Override
	public synchronized void begin() {
		checkThread();
		if (!connected) {
			throw new XhiveException(Driver.FAILED, "Session " + name + " is not connected");
		}
		driver.check(opened);
		if (tx != null) {
			throw new XhiveException(Driver.FAILED, "Session " + name + " already has an open transaction");
		}
		lock = driver.lock(database.getName());
		try {
			stamp = readOnly ? lock.tryReadLock(lockWait(), TimeUnit.MILLISECONDS)
					: lock.tryWriteLock(lockWait(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			stamp = 0;
		}
		if (stamp == 0) {
			throw new XhiveException(2006, "Lock wait timed out on database " + database.getName());
		}
		try {
			tx = new Tx(driver, opened, database, readOnly);
		} finally {
			if (tx == null) {
				lock.unlock(stamp);
			}
		}
		rollbackOnly = false;
		driver.transactions.incrementAndGet();
	}

	private long lockWait() {
		return driver.timeout > 0 ? driver.timeout : TimeUnit.DAYS.toMillis(365);
	}

	@Override
	public synchronized void commit() {
		checkThread();
		Tx open = open();
		if (rollbackOnly) {
			rollback();
			throw new XhiveException(Driver.FAILED, "Transaction was set rollback-only and has been rolled back");
		}
		try {
			driver.check(opened);
			open.commit(database);
			driver.commits.incrementAndGet();
		} finally {
			end();
		}
	}

	@Override
	public synchronized void rollback() {
		checkThread();
		open();
		end();
		driver.rollbacks.incrementAndGet();
	}

	private void end() {
		try {
			tx.discard();
		} finally {
			tx = null;
			lock.unlock(stamp);
			driver.transactions.decrementAndGet();
		}
	}

	private Tx open() {
		if (tx == null) {
			throw new XhiveException(Driver.FAILED, "Session " + name + " has no open transaction");
		}
		return tx;
	}

	private void checkThread() {
		if (owner != Thread.currentThread()) {
			throw new XhiveException(Driver.FAILED, "Session " + name + " is not joined to this thread");
		}
	}

	@Override
	public synchronized void setRollbackOnly() {
		open();
		rollbackOnly = true;
	}

	@Override
	public synchronized boolean isRollbackOnly() {
		return rollbackOnly;
	}

	@Override
	public synchronized boolean isOpen() {
		return tx != null;
	}

	/** Asks the driver, so it fails on a closed driver or a vanished location. */
	@Override
	public synchronized void setReadOnlyMode(boolean readOnly) {
		driver.check(opened);
		this.readOnly = readOnly;
	}

	@Override
	public synchronized boolean getReadOnlyMode() {
		return readOnly;
	}

	@Override
	public synchronized void join() {
		if (owner != null && owner != Thread.currentThread()) {
			throw new XhiveException(Driver.FAILED, "Session " + name + " is joined to thread " + owner.getName());
		}
		owner = Thread.currentThread();
	}

	@Override
	public synchronized void leave() {
		checkThread();
		owner = null;
	}

	@Override
	public synchronized void disconnect() {
		if (tx != null) {
			end();
			driver.rollbacks.incrementAndGet();
		}
		connected = false;
	}

	@Override
	public synchronized void terminate() {
		disconnect();
		if (!terminated) {
			terminated = true;
			driver.sessions.decrementAndGet();
		}
	}

	@Override
	public synchronized boolean isConnected() {
		try {
			driver.check(opened);
			return connected;
		} catch (XhiveException e) {
			return false;
		}
	}

	@Override
	public synchronized XhiveDatabaseIf getDatabase() {
		checkThread();
		final Tx open = open();
		return new XhiveDatabaseIf() {
			@Override
			public XhiveLibraryIf getRoot() {
				return open.library("");
			}
		};
	}
}
