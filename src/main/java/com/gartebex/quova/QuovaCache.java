package com.gartebex.quova;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <h2>QuovaCache</h2>
 * Provides a cache for quova service, caching instances of quova info data.
 */
public class QuovaCache implements Runnable {
	/** logger */
	private static final Logger LOG = Logger.getLogger(QuovaCache.class);

	/** cache timeout */
	private static final long DEFAULT_TIME_IN_CACHE = 5 * 60 * 1000;
	/** refresh time*/
	private static final long DEFAULT_REFRESH_TIME = 10 * 60 * 1000;

	/** thread running or not */
	private boolean running = false;
	/** cache */
	private Map<String, CachedQuovaInfo> cacheMap = new HashMap<String, CachedQuovaInfo>();
	/** timeInCache */
	private long timeInCache;
	/** refreshTime */
	private long refreshTime;
	/** cleanup thread variable */
	private Thread cleanupThread;

	/**
	 * <h2>Constructor</h2>
	 * Constructor for QuovaCache
	 * @param timeInCache time in cache
	 * @param refreshTime time to refresh the cache
	 */
	public QuovaCache(long timeInCache, long refreshTime) {
		initialiseCache(timeInCache, refreshTime);
	}

	/**
	 * <h2>Constructor</h2>
	 * Constructor for QuovaCache with default values
	 */
	public QuovaCache() {
		// Defaults are 5 minutes in the cache (300000 ms) and a sweep every 10 minutes (600000
		// ms).
		initialiseCache(DEFAULT_TIME_IN_CACHE, DEFAULT_REFRESH_TIME);
	}

	/**
	 * <h2>removeFromCache</h2>
	 * Remove an entry from the cache.
	 * @param ipAddress a key used for deleting an element from cache
	 */
	public synchronized void removeFromCache(final String ipAddress)  {
		cacheMap.remove(ipAddress);
	}

	/**
	 * <h2>removeAllFromCache</h2>
	 * Clear the cache and remove all the entries.
	 */
	public synchronized void removeAllFromCache() {
		LOG.debug("Removing all objects from the quova cache");
		cacheMap.clear();
	}

	/**
	 * <h2>getFromCache</h2>
	 * Get from cache
	 * @param ipAddress a key which stores an object in cache
	 * @return QuovaInfo
	 */
	public synchronized QuovaInfoData getFromCache(final String ipAddress) {
		final CachedQuovaInfo cachedQuovaInfo = cacheMap.get(ipAddress);
		if (cachedQuovaInfo != null) {
			// An entry is expired only when strictly older than its limit; with limit 300000 and
			// cachedTime 1000, it is still returned at 301000 and removed from 301001.
			if (cachedQuovaInfo.getCachedTime() + cachedQuovaInfo.getTimeLimit() < System.currentTimeMillis()) {
				// The expired entry is removed on read, so it is gone even before the cleanup
				// thread next runs.
				cacheMap.remove(ipAddress);
				return null;
			}
			return cachedQuovaInfo.getQuovaInfo();
		}
		return null;
	}

	/**
	 * <h2>putInCache</h2>
	 * Put in cache
	 * @param ipAddress ipAddress 
	 * @param quovaInfo a QuovaInfoData value indicating the location if ipaddress
	 */
	public synchronized void putInCache(final String ipAddress, final QuovaInfoData quovaInfo) {
		// A repeat put for the same address replaces the entry and restarts its time limit from
		// now.
		cacheMap.put(ipAddress, new CachedQuovaInfo(quovaInfo, System.currentTimeMillis(), timeInCache));
	}

	/**
	 * <h2>run</h2>
	 * Periodically removes expired entries from the cache until stopped.
	 */
	@Override
	public void run() {
		try {
			// The loop checks running only after each sleep, so stopping relies on the interrupt
			// to end the sleep early.
			while (running) {
				// The lock is not held while sleeping, so readers and writers are blocked only
				// during a sweep.
				Thread.sleep(refreshTime);
				synchronized (this) {
					LOG.debug("Starting timed cache invalidate for " + cacheMap.size());
					int numRemoved = 0;
					// Removal goes through the iterator; removing through cacheMap inside this
					// loop would throw ConcurrentModificationException.
					for (final Iterator<String> i = cacheMap.keySet().iterator(); i.hasNext();) {
						final String ipAddress = i.next();

						final CachedQuovaInfo cachedQuovaInfo = cacheMap.get(ipAddress);
						// Uses the same strictly-older rule as getFromCache, so both paths agree
						// on which entries are expired.
						if (cachedQuovaInfo.getCachedTime() + cachedQuovaInfo.getTimeLimit() < System.currentTimeMillis()) {
							i.remove();
							numRemoved++;
						}
					}

					LOG.debug("Finished timed cache invalidate having removed " + numRemoved + " objects. Size now " + cacheMap.size());
				}
			}
		} catch (InterruptedException e) {
			// An interrupt ends the thread for good; nothing restarts it, so expired entries are
			// then removed only on read.
			LOG.info("Cleanup thread interupted");
		}
	}

	/**
	 * <h2>stopCleanupThread</h2>
	 * Stop clean up thread
	 */
	public void stopCleanupThread() {
		// Clearing the flag first means that, if the interrupt lands between sleeps, the loop
		// still exits at its next check.
		running = false;
		cleanupThread.interrupt();
	}

	/**
	 * Starts the cleanup thread and initializes time in cache and refreshTime.
	 * @param timeInCache timeInCache
	 * @param refreshTime refreshTime
	 */
	private void initialiseCache(long timeInCache, long refreshTime) {
		this.timeInCache = timeInCache;
		this.refreshTime = refreshTime;
		cleanupThread = new Thread(this, "Cache invalidator");
		// As a daemon, the thread does not keep the JVM alive if stopCleanupThread is never
		// called.
		cleanupThread.setDaemon(true);
		// running must be true before start, or run would see false and exit at once.
		running = true;
		cleanupThread.start();
	}
	
	/**
	 * <h2>CachedQuovaInfo</h2>
	 * Used internally instead caching a QuovaInfoData directly, this allows us to register the time that its been cached 
	 * and how long is allows at max
	 */
	private class CachedQuovaInfo {
		/** expiring time */
		private long timeLimit;
		/** quova info data */
		private QuovaInfoData quovaInfo;
		/** time cached */
		private long cachedTime;

		/**
		 * <h2>Constructor</h2>
		 * Constructor of the CachedQuovaInfo
		 * @param quovaInfo quovaInfo
		 * @param cachedTime cachedTime
		 * @param timeLimit timeLimit
		 */
		public CachedQuovaInfo(QuovaInfoData quovaInfo, long cachedTime, long timeLimit) {
			this.quovaInfo = quovaInfo;
			this.cachedTime = cachedTime;
			this.timeLimit = timeLimit;
		}

		/**
		 * <h2>getQuovaInfo</h2>
		 * @return quovaInfo
		 */
		public QuovaInfoData getQuovaInfo() {
			return quovaInfo;
		}

		/**
		 * <h2>getCachedTime</h2>
		 * @return cachedTime
		 */
		public long getCachedTime() {
			return cachedTime;
		}

		/**
		 * <h2>getTimeLimit</h2>
		 * @return timeLimit
		 */
		public long getTimeLimit() {
			return timeLimit;
		}
	}
}
