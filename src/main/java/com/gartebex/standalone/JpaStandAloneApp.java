package com.gartebex.standalone;

import com.gartebex.jpa.EntityManagerHelper;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Support class for batch jobs that need use JPA.
 * 
 * Expects a JPA persistence unit to be defined in a jpa.persistenceunit value in the config file.
 * Initialises the EntityManagerHelper and passes it to the abstract doWork() method, closing the
 * EntityManagerHelper when done.
 * 
 */
public abstract class JpaStandAloneApp implements StandAloneApp {

	/**
	 * Sets up the JPA EntityManagerHelper and passes it to the abstract doWork() method
	 * @param configProperties The configuration properties loaded from the config file
	 * @throws Exception
	 */
	@Override
	public final void doWork (Properties configProperties) throws Exception {
		String persistenceUnitName = configProperties.getProperty("jpa.persistenceunit");
		
		// A missing or blank unit name fails before any JPA setup is attempted.
		if (StringUtils.isBlank(persistenceUnitName)) {
			throw new StandAloneAppException("No persistence unit declared.");
		}
		
		EntityManagerHelper entityManagerHelper = new EntityManagerHelper();
		try {
			entityManagerHelper.startUp(persistenceUnitName);
			
			doWork(configProperties, entityManagerHelper);
			
		} finally {
			// Runs whether doWork returns or throws, and is also reached when startUp itself
			// throws.
			entityManagerHelper.shutDown();
		}

	}
	
	/**
	 * Implement this method to get an initialised EntityManagerHelper passed into your doWork method.
	 * @param configProperties The configuration properties loaded from the config file
	 * @param entityManagerHelper The initialised EntityManagerHelper that can be used to lookup and save JPA entities
	 * @throws Exception
	 */
	public abstract void doWork(Properties configProperties, EntityManagerHelper entityManagerHelper) throws Exception;
}
