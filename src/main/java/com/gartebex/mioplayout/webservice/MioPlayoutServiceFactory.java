package com.gartebex.mioplayout.webservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Holds one static Properties set shared by every caller and creates a new service from it on each
 * request.
 */
public class MioPlayoutServiceFactory {

	private static MioPlayoutServiceFactory factory;

	static {
		if (factory == null) {
			factory = new MioPlayoutServiceFactory();
		}
	}

	private static Properties properties;

	private MioPlayoutServiceFactory() {
	}

	/**
	 * The properties must be set and contain mioplayout.service.url, or creation fails before the
	 * service is built.
	 */
	public static MioPlayoutService getMioPlayoutService() throws MioPlayoutInitialisationException {
		if (properties == null) {
			throw new MioPlayoutInitialisationException(
					"MioPlayoutServiceFactory has no properties set for MioPlayoutService creation.");
		}
		String serviceUrl = properties.getProperty("mioplayout.service.url");
		if (serviceUrl == null) {
			throw new MioPlayoutInitialisationException(
					"mioplayout.service.url property not set for MioPlayoutService "
							+ "creation in MioPlayoutServiceFactory.");
		}
		// The service gets the shared Properties object itself, so later changes to it are seen by
		// every service already created.
		return new MioPlayoutServiceImpl(properties);
	}

	/**
	 * The Properties to set to pass to the service when created.
	 * 
	 * @return the properties passed to the service when created
	 */
	public static Properties getProperties() {
		return properties;
	}

	/**
	 * The Properties to set to pass to the service when created.
	 * 
	 * @param properties
	 *            the properties to set
	 */
	public static void setProperties(Properties properties) {
		MioPlayoutServiceFactory.properties = properties;
	}

    /**
     * Loads the given properties file into the current properties
     * @param propertiesFile File to read
     * @throws MioPlayoutInitialisationException if an error occurs reading the file
     */
    public static void loadPropertiesFile(File propertiesFile) throws MioPlayoutInitialisationException {
        try (FileInputStream in = new FileInputStream(propertiesFile)) {
            // Throws NullPointerException if setProperties has not been called first. Loaded keys
            // overwrite existing ones.
            properties.load(in);
        } catch (IOException e) {
            throw new MioPlayoutInitialisationException("error occured attempting to load MioPlayout properties file specified as " + propertiesFile.getAbsolutePath(), e);
        }
    }

	
}
