package com.gartebex.standalone;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 
 * Main class for running all batch jobs. Takes one argument - the path to a configuration file which must contain
 * the following values:
 * 
 * log4j.config - full path to the Log4j XML configuration file
 * app.class - the app class to run. This must be a class implementing the StandAloneApp interface.
 * 
 */
public class StandAloneAppRunner {

	private static final Logger LOG = Logger.getLogger(StandAloneAppRunner.class);

	/**
	 * Main entry point for running a batch job after all the arguments have been provided.
	 * 
	 * This method loads the config file passed in as an argument, loads and initialises Log4j then
	 * initialises the batch job and calls the doWork() method
	 * 
	 * @param args Single argument - path to the config file
	 */
	public static void main(String[] args) {

		// Any other argument count prints usage and exits with status 1 before anything is loaded.
		if (args.length != 1) {
			displayUsage();
			System.exit(1);
		}

		// Check configuration file exists and open it
		File configFile = new File(args[0]);
		// Every exitWithError call ends the JVM, so the code after each check can assume the check
		// passed.
		if (!configFile.exists() || !configFile.isFile()) {
			exitWithError("Configuration file invalid.");
		}

		// Load configuration properties
		Properties configProperties = new Properties();
		FileInputStream in = null;
		try {
			try {
				in = new FileInputStream(configFile);
				configProperties.load(in);

				// display configuration properties to console
				System.out.println("Configuration properties:");
				Enumeration<?> propNames = configProperties.propertyNames();
				while (propNames.hasMoreElements()) {
					String propName = (String) propNames.nextElement();
					// Printed to the console because Log4j is not configured yet; password values
					// are masked.
					System.out.println("  " + propName + " - " + displayValue(configProperties, propName));
				}

			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (IOException e) {
			exitWithError("Error loading configuration file.", e);
		}

		// Check for Log4j configuration file and load this
		String log4jConfigFile = configProperties.getProperty("log4j.config");
		// Only names ending in .xml or .properties, in any case, pick a configurator; any other
		// value, or none, falls back to basic console logging without error.
		if (log4jConfigFile != null
				&& (log4jConfigFile.toLowerCase().endsWith(".xml") || log4jConfigFile.toLowerCase().endsWith(".properties"))) {

			System.out.println("Configuring Log4j with " + log4jConfigFile);

			try {
				if (log4jConfigFile.toLowerCase().endsWith(".xml")) {
					DOMConfigurator.configure(log4jConfigFile);
				} else {
					PropertyConfigurator.configure(log4jConfigFile);
				}

			} catch (Exception e) {
				exitWithError("Error loading Log4j configuration file.", e);
			}
		} else {
			// no usable config file - set up basic logging to console
			System.out.println("No Log4j config file specified - using basic configuration.");
			BasicConfigurator.configure();
		}

		LOG.info("Log4j initialised");
		
		// display configuration properties to log
		LOG.info("Configuration properties:");
		// The properties are listed a second time so they reach the configured log appenders as
		// well as the console.
		Enumeration<?> propNames = configProperties.propertyNames();
		while (propNames.hasMoreElements()) {
			String propName = (String) propNames.nextElement();
			LOG.info("  " + propName + " - " + displayValue(configProperties, propName));
		}

		// initialise the app class for running as the batch job
		String batchAppClass = configProperties.getProperty("app.class", "");
		StandAloneApp theApp = null;
		if (batchAppClass.equals("")) {
			exitWithError("No app class defined", LOG);
		}
		try {
			// The class needs an accessible no-argument constructor; a class that does not
			// implement StandAloneApp fails the cast with ClassCastException.
			theApp = (StandAloneApp) Class.forName(batchAppClass).newInstance();
		} catch (InstantiationException e) {
			exitWithError("Error loading app " + batchAppClass, e, LOG);
		} catch (IllegalAccessException e) {
			exitWithError("Error loading app " + batchAppClass, e, LOG);
		} catch (ClassNotFoundException e) {
			exitWithError("Error loading app " + batchAppClass, e, LOG);
		}

		// initiate actual work
		try {
			// Any exception from the job is logged and exits with status 1; on normal return main
			// ends without calling System.exit.
			theApp.doWork(configProperties);
		} catch (Exception e) {
			exitWithError("Error processing app", e, LOG);
		}
		LOG.info("Job completed");

	}

	/**
	 * Returns the property value for display, masking passwords.
	 */
	private static String displayValue(Properties configProperties, String propName) {
		// Matching is on the name only and ignores case, so jdbc.database.password and DB_Password
		// are both masked.
		if (propName.toLowerCase().contains("password")) {
			return "********";
		}
		return configProperties.getProperty(propName);
	}

	/**
	 * Displays some help on how to use this batch job.
	 */
	public static void displayUsage() {
		System.out.println(StandAloneAppRunner.class.getName() + " usage: ");
		System.out.println("");
		System.out.println("Arguments: ");
		System.out.println(" 1 - path to configuration file");
		System.out.println("");
		System.out.println("The configuration file must contain: ");
		System.out.println(" - log4j.config - full path to the Log4j XML configuration file");
		System.out.println(" - app.class - the app class to run which must be a class implementing the StandAloneApp interface.");
	}

	private static void exitWithError(String message, Exception e, Logger logger) {
		logger.error(message, e);
		System.exit(1);
	}

	private static void exitWithError(String message, Logger logger) {
		logger.error(message);
		System.exit(1);
	}

	private static void exitWithError(String message, Exception e) {
		System.out.println(message);
		e.printStackTrace(System.out);
		System.exit(1);
	}

	private static void exitWithError(String message) {
		System.out.println(message);
		System.exit(1);
	}

}
