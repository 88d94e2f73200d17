/*
 * Stand-in for the X-Hive database driver (proprietary, not available): a location is a folder
 * with one sub-folder per database; users in the location's users.properties (name=password).
 * Error codes: 8001 location unreachable, 8003 driver closed, 2006 lock wait timed out.
 */
package com.xhive.impl;

import com.xhive.core.interfaces.XhiveDriverIf;
import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.error.XhiveException;

import java.io.File;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.StampedLock;

import org.apache.log4j.Logger;

public class Driver implements XhiveDriverIf {

	private static final Logger LOG = Logger.getLogger(Driver.class);

	/** Code of the stand-in's other errors (refused calls, wrong password, bad names). */
	static final int FAILED = 1;

	final File location;
	/** Milliseconds a transaction waits for its database lock; 0 waits for ever. */
	int timeout;
	private int cachePages;
	private boolean initialized;
	/** Raised by close(), so sessions of an earlier opening are dead. */
	private int generation;
	private final Map<String, StampedLock> locks = new HashMap<String, StampedLock>();
	final AtomicInteger sessions = new AtomicInteger();
	final AtomicInteger transactions = new AtomicInteger();
	final AtomicInteger commits = new AtomicInteger();
	final AtomicInteger rollbacks = new AtomicInteger();

	public Driver(File location) {
		this.location = location;
	}

	@Override
	public synchronized boolean isInitialized() {
		return initialized;
	}

	@Override
	public void setConnectionTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public synchronized void init(int cachePages) {
		checkLocation();
		this.cachePages = cachePages;
		initialized = true;
		LOG.info("X-Hive stand-in opened " + location);
	}

	@Override
	public synchronized XhiveSessionIf createSession() {
		check(generation);
		sessions.incrementAndGet();
		return new Session(this, generation);
	}

	@Override
	public synchronized void close() {
		if (!initialized) {
			throw new XhiveException(8003, "Driver closed: " + location);
		}
		initialized = false;
		generation++;
	}

	/** Live figures; reading them fails like any call once the driver is closed. */
	@Override
	public Map<String, Number> getStatistics() {
		final int opened = check(-1);
		return new AbstractMap<String, Number>() {
			@Override
			public Set<Map.Entry<String, Number>> entrySet() {
				check(opened);
				Map<String, Number> figures = new LinkedHashMap<String, Number>();
				figures.put("cache pages", cachePages);
				figures.put("sessions", sessions.get());
				figures.put("open transactions", transactions.get());
				figures.put("commits", commits.get());
				figures.put("rollbacks", rollbacks.get());
				return figures.entrySet();
			}
		};
	}

	/** Fails unless the driver is open (in the given opening, if not -1) and its folder is there. */
	synchronized int check(int opened) {
		if (!initialized || (opened != -1 && opened != generation)) {
			throw new XhiveException(8003, "Driver closed: " + location);
		}
		checkLocation();
		return generation;
	}

	void checkLocation() {
		if (!location.isDirectory()) {
			throw new XhiveException(8001, "Location unreachable: " + location);
		}
	}

	synchronized StampedLock lock(String database) {
		StampedLock lock = locks.get(database);
		if (lock == null) {
			lock = new StampedLock();
			locks.put(database, lock);
		}
		return lock;
	}
}
