package com.gartebex.standalone;

import java.util.Properties;

/**
 * This interface should be implemented by any classes that are to be run using the StandAloneAppRunner class.
 */
public interface StandAloneApp {

	/**
	 * The doWork() method is called by the StandAloneAppRunner class. 
	 * @param configProperties The configuration properties loaded from the config file
	 * @throws Exception
	 */
	void doWork(Properties configProperties) throws Exception;
}
