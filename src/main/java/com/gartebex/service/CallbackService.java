/*
 * Hands a FutureTask to the shared background pool and returns without waiting for it; the caller
 * reads the outcome later through the same future's get method.
 */
package com.gartebex.service;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class CallbackService {
    private static final Logger LOG = Logger.getLogger(CallbackService.class);

    @Autowired
    private BackgoundTaskService backgoundTaskService;
    
    public CallbackService() {
    }
    
    /**
     * Fails if the pool's setup has not run, since getService then returns null.
     */
    public void processTask(FutureTask<String> future) throws InterruptedException, ExecutionException {
        LOG.info("processTask");
        backgoundTaskService.getService().execute(future);
    }
}
