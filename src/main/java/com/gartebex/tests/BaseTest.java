package com.gartebex.tests;

import com.gartebex.utils.Timer;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Shared base for test classes: times each test class and loads log4j and test-config.properties
 * once per class, before any subclass set-up runs.
 */
public abstract class BaseTest {
	
	private static final Logger LOG = Logger.getLogger(BaseTest.class);
	private static Timer testTimer;
	public static Properties configurationProperties = new Properties();

	/**
	 * Performs the pre test configuration.
	 * 
	 * @throws Exception
	 */
	@BeforeClass
	public static void setUpBeforeBaseTestClass() throws Exception {
		
		testTimer = new Timer();
		
		/**
		 * Configure log4j.
		 */
		if (!LOG.getAllAppenders().hasMoreElements()) {
			try {
				DOMConfigurator.configure(ClassLoader
						.getSystemResource("test-log4j-config.xml"));
			} catch (Exception e) {
				System.err.println("Error initialising Log4J");
				e.printStackTrace();
				// Rethrown so the test class fails rather than running without logging configured.
				throw e;
			}
		}
		LOG.info("Log4j initialized.");
		
		LOG.info("Loading configuration properties");
		try (InputStream in = ClassLoader.getSystemResourceAsStream("test-config.properties")) {
			// A missing test-config.properties gives a null stream; properties stay as previously
			// loaded since the field is static and shared by all test classes.
			configurationProperties.load(in);
			for (Object key : configurationProperties.keySet()) {
				String name = (String) key;
				LOG.info(" - " + name + " = "
						+ configurationProperties.getProperty(name));
			}
		} catch (IOException e) {
			LOG.error("Unable to load properties file.", e);
		}
	}
	
	/**
	 * Performs the post test clean-up, print out how long the tests took to run.
	 * 
	 */
	@AfterClass
	public static void tearDownAfterBaseTestClass() {
		// Elapsed time is divided by 1000, reporting seconds from the millisecond timer started in
		// set-up.
		LOG.debug("Tests completed in " + testTimer.getElapsedTime(1000) + "s");
	}

	/**
	 * Provide access to the Configuration Properties. It is better to use the
	 * configurationProperties field directly.
	 * 
	 * @return a properties object containing the test properties from the
	 *         test-config.properties file.
	 */
	@Deprecated
	public static Properties getCongigurationProperties() {
		return configurationProperties;
	}

	/**
	 * Returns a String representation of this exception's stack trace,
	 * containing parent stack trace elements where applicable (i.e. getCause()
	 * isn't null and the cause's stack trace isn't already included in the
	 * String)
	 * 
	 * @param t
	 *            The exception to generate the stack trace for
	 * @return The stack trace String
	 */
	protected String stackTraceToString(Throwable t) {
		// Create a StringWriter to act as a buffer from the PrintWriter
		Writer result = new StringWriter();
		// The writer is never flushed or closed; the StringWriter holds the text as it is printed.
		PrintWriter printWriter = new PrintWriter(result);

		// Print the stack trace into the StringWriter
		t.printStackTrace(printWriter);

		// Convert the StringWriter's buffer into a String and return it
		return result.toString();
	}
	
}
