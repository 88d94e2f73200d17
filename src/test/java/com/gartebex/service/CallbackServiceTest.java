/*
 * Loads background-tasks.xml into a Spring context and hands a FutureTask to CallbackService. It
 * checks that the task ran on a thread of BackgoundTaskService's pool, not the test thread, and
 * that closing the context shut that pool down.
 */
package com.gartebex.service;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

/** Background tasks: CallbackService hands a task to BackgoundTaskService's pool. */
public class CallbackServiceTest {

	@Test
	public void runsTaskOnBackgroundPool() throws Exception {
		GenericXmlApplicationContext context = new GenericXmlApplicationContext("classpath:background-tasks.xml");
		BackgoundTaskService pool = context.getBean(BackgoundTaskService.class);
		try {
			FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
				public String call() {
					// Returns the name of the thread it runs on, so the test can tell which thread
					// executed it.
					return Thread.currentThread().getName();
				}
			});
			context.getBean(CallbackService.class).processTask(task);
			// Waits at most 5 s, so a task never started fails with a timeout instead of hanging.
			String thread = task.get(5, TimeUnit.SECONDS);
			assertNotEquals(Thread.currentThread().getName(), thread);
			// "pool-" is the name prefix given by the default thread factory of
			// java.util.concurrent.Executors.
			assertTrue(thread, thread.startsWith("pool-"));
		} finally {
			context.close();
		}
		// Checked after close, so shutting down the context must have shut down the pool's
		// executor.
		assertTrue(pool.getService().isShutdown());
	}
}
