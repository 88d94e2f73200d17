package com.gartebex.lib;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Use this class to cache objects if you need to conserve resources /
 * make your website more efficient. For example: you might want to cache the
 * list of objs to list on a page, to save multiple database hits. You should
 * be sure to call removeObjFromCache when the datastore updates, or at the
 * very least after a certain amount of time.
 * <br /><br />
 * For example:<br />
 * Cache cache = Cache.getInstance();<br />
 * Attraction obj = (Attraction) cache.getCachedObject("attraction-"+attractionId);<br />
 * if (obj == null) {<br />
 * .. obj = //get obj from database <br />
 * .. cache.putObjInCache("attraction-"+attractionId, obj, className);<br />
 * }<br />
 *
 */
@Deprecated
public class Cache implements Runnable{
	
	//five minutes
	private static final long DEFAULT_TIME_LIMIT = 5*60*1000;
	
	/**
	 * Created lazily in getInstance; the constructor also starts the background sweep thread, so
	 * only one sweeper ever runs.
	 */
	private static Cache INSTANCE = null;
	
	private static final Logger logger = Logger.getLogger(Cache.class);
	
	private HashMap cacheMap = null;
	
	//10 minutes
	private static final int THREAD_SLEEP = 10*60*1000;
	
	private Cache() {
		cacheMap = new HashMap();
		//create the thread that polices the cache
		Thread invalidator = new Thread(this, "Cache invalidator");
		invalidator.setDaemon(true);
		invalidator.start();
	}
	
	public static synchronized Cache getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Cache();
		}
		return INSTANCE;
	}
	
	public synchronized void removeObjFromCache(String key) {
		logger.info("removeObjFromCache key > "+key);
		cacheMap.remove(key);
	}
	
	public synchronized void removeAllFromCache() {
		logger.info("Removing all objs from cache");
		cacheMap.clear();
	}
	
	public synchronized void putObjInCache(String key, Object obj, String className) {
		logger.info("putObjInCache key > "+key+"< obj >"+obj);
		ConfigurationFactory props = ConfigurationFactory.getInstance();
		
		// A missing or non-numeric per-class limit falls back to five minutes, since parseLong
		// throws NumberFormatException for null as well.
		String givenPropsTimeLimit = props.getProperty(className+".CACHE_TIME_LIMIT");
		long propsTimeLimit;
		
		try
		{
			propsTimeLimit = Long.parseLong(givenPropsTimeLimit);	
		}
		catch (NumberFormatException e)
		{
			propsTimeLimit = DEFAULT_TIME_LIMIT;
		}
		
		cacheMap.put(key, new CachedObj(obj, System.currentTimeMillis(), propsTimeLimit));
	}
	
	/**
	 * Returns the live map, so callers touching it bypass this object's lock.
	 */
	public synchronized HashMap getCacheMap() {
		return cacheMap;
	}
	
	/**
	 * Throws NullPointerException when the key is not cached.
	 */
	public synchronized Date getDateWhenAdded(String key){
		return new Date(((CachedObj)cacheMap.get(key)).getLastModified());
	}
	
	public synchronized Date getExpiryDate(String key){
		return new Date(((CachedObj)cacheMap.get(key)).getLastModified() + ((CachedObj)cacheMap.get(key)).getTimeLimit());
	}
	
	public synchronized Object getCachedObject(String key) {
		logger.info("getCachedObject key > "+key);
		if (cacheMap.containsKey(key)) {
			long cachedTime = ((CachedObj)cacheMap.get(key)).getLastModified();
			long timeLimit = ((CachedObj)cacheMap.get(key)).getTimeLimit();
			long currentTime = System.currentTimeMillis();
			// Strictly less than: an entry is still returned at exactly cachedTime + timeLimit,
			// e.g. cached at 1000 with limit 300000 it survives through 301000.
			if (timeLimit + cachedTime < currentTime) {
				cacheMap.remove(key);
				return null;
			}
			return ((CachedObj)cacheMap.get(key)).getCachedObj();
		}
		else return null;
	}
	
	/**
	 * Sweeps every ten minutes under the same lock as the accessors, so expired entries that are
	 * never read still get removed.
	 */
	@Override
	public void run() {
		try {
			while(true) {
				Thread.sleep(THREAD_SLEEP);
				synchronized(this) {
					logger.info("Starting timed cache invalidate for "+cacheMap.size());
					int numRemoved = 0;
					Iterator i = cacheMap.keySet().iterator();
					while (i.hasNext()) {
						String key = (String)i.next();
						CachedObj cachedObj = (CachedObj)cacheMap.get(key);
						long cachedTime = cachedObj.getLastModified();
						long timeLimit = cachedObj.getTimeLimit();
						long currentTime = System.currentTimeMillis();
						if (timeLimit + cachedTime < currentTime) {
							// Removal goes through the iterator; removing via the map inside this
							// loop would throw ConcurrentModificationException.
							i.remove();
							numRemoved++;
						}
					}
					logger.info("Finished timed cache invalidate having removed "+numRemoved+" objects. Size now "+cacheMap.size());
				}
			}
		}catch (InterruptedException e) {
			//suppress exception stack trace.
		}
	}
}
