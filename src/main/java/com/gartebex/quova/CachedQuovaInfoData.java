package com.gartebex.quova;

/** 
 * Wraps a QuovaInfoData together with the time that it was cached and how long it is allowed
 * to stay cached at most.
 */
public class CachedQuovaInfoData {
	 
	/** expiring time */
	public long timeLimit;
	/** quova info data */
	public QuovaInfoData quovaInfo;
	/** time cached */
	public long cachedTime;

	/**
	 * <h2>Constructor</h2>
	 * Constructor of the CachedQuovaInfoData
	 * @param quovaInfo quovaInfo
	 * @param cachedTime cachedTime
	 * @param timeLimit timeLimit
	 */
	public CachedQuovaInfoData(QuovaInfoData quovaInfo, long cachedTime, long timeLimit) {
		// Stores the arguments unchanged: cachedTime and timeLimit are both in milliseconds when
		// used by the cache, so the entry expires once cachedTime + timeLimit passes.
		this.quovaInfo = quovaInfo;
		this.cachedTime = cachedTime;
		this.timeLimit = timeLimit;
	}


}
