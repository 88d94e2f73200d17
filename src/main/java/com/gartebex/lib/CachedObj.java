/*
 * Holds one Cache entry: the object, the millisecond time it was stored and its lifetime; Cache
 * drops it once stored time plus lifetime is before now.
 */
package com.gartebex.lib;

/**
 * Default class, only for use by cache.
 *
 */

class CachedObj {
	private Object cachedObj = null;
	private long timeCached = -1;
	private long timeLimit = -1;
	
	public CachedObj(Object cachedObj, long timeCached, long timeLimit) {
		this.cachedObj = cachedObj;
		this.timeCached = timeCached;
		this.timeLimit = timeLimit;
	}
	
	public Object getCachedObj() {
		return cachedObj;
	}
	
	public long getLastModified() {
		return timeCached;
	}
	
	public long getTimeLimit() {
		return timeLimit;
	}
	
}
