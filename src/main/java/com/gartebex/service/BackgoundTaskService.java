/*
 * Owns a background thread pool: setup creates a cached pool that adds threads on demand and
 * reuses idle ones, getService hands it out, and shutdown stops it taking new tasks.
 */
package com.gartebex.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class BackgoundTaskService {
    private static final Logger LOG = Logger.getLogger(BackgoundTaskService.class);
    
    private ExecutorService service;
    
    public BackgoundTaskService() {        
    }
    
    protected void setup() {
        LOG.info("setup");
        service = Executors.newCachedThreadPool();
    }
    
    /**
     * Needs setup first, because service stays null until then.
     */
    protected void shutdown() {
        LOG.info("shutdown");
        service.shutdown();
    }
    
    public ExecutorService getService() {
        LOG.info("getService");
        return service;
    }
    
}
