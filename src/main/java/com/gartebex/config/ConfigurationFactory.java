package com.gartebex.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * Reads the application configuration from a properties file.
 * 
 *  Example
 *
 * String appAlerts = config.getProperty("application.alerts");
 * 
 * 
 * 
 * Constructors
 * 
 * The default constructor loads nothing; call one of the load methods afterwards.
 *    
 * You can always call the constructor passing the path to the config file as a File or a String     
 * 
 *   ConfigurationFactory cf = new ConfigurationFactory("<path-to-config-file>");
 *
 * There are also static versions of the getProperty methods that load the property value
 *  from the file whose path is passed.
 * 
 */
@Deprecated
public class ConfigurationFactory {
	
	private static final Logger logger = Logger.getLogger(ConfigurationFactory.class);

	/**
	 * Stays null until a load succeeds, so every getter must cope with null; a failed load leaves
	 * it null or keeps the last successful load.
	 */
	private Properties m_properties = null;

	
	public ConfigurationFactory()  {
	 
	}
	
	

	/**
	 * Configuration factory constructor with file path.
	 * 
	 * @param configurationFilePath
	 *            The full path of the configuration file to read.
	 */
	public ConfigurationFactory(String configurationFilePath) {
		load(configurationFilePath);
	}

	/**
	 * Configuration factory constructor with File.
	 * 
	 * @param configurationFile
	 *            The configuration file to read.
	 */
	public ConfigurationFactory(File configurationFile) {
		load(configurationFile);
	}

	/**
	 * Reads the configuration file.
	 * 
	 * @param configurationFilePath
	 *            The full path of the configuration file to read.
	 */
	public void load(String configurationFilePath) {
		load(configurationFilePath == null ? null : new File(configurationFilePath));
	}

	/**
	 * Reads the configuration file.
	 * 
	 * @param configurationFile
	 *            The configuration file to read.
	 */
	public void load(File configurationFile) {
		// Missing, absent or non-regular files are logged and ignored rather than thrown, so a
		// constructor never fails on a bad path.
		if (configurationFile == null) {
			logger.error("Error loading file: file is null");
			return;
		}
		if (!configurationFile.exists()) {
			logger.error("Error loading file (" + configurationFile.getPath() + "): file does not exist");
			return;
		}
		if (!configurationFile.isFile()) {
			logger.error("Error loading file (" + configurationFile.getPath() + "): file not valid");
			return;
		}


	      FileInputStream in = null;
	      try {
			in = new FileInputStream(configurationFile);
		    // A fresh Properties is created only once the stream has opened, so an unopenable file
		    // keeps the earlier properties, while a read failure after this point leaves an empty
		    // or partial set behind.
		    m_properties = new Properties();
		    m_properties.load(in);
		    logger.info("Configuration file (" + configurationFile.getPath() + ") loaded.");

		} catch (IOException e) {
			  logger.error("Error loading file (" + configurationFile.getPath() + ")", e);
			 return;
		} finally {
			// The stream is closed on every path, including the early return from the catch block.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do if closing fails
				}
			}
		}
	
		
	}
	
	


	/**
	 * Fetches a String property from the configuration file.
	 * 
	 * @param prop
	 *            The key of the property to fetch from the configuration file.
	 * @return The property who's key is given, or null if no property can be found for the key.
	 */
	public String getProperty(String prop) {
        // Values are trimmed, so "key = 10 " reads as "10"; a value of only spaces comes back as
        // an empty string, not null.
        if (m_properties!=null) {
        	String property = m_properties.getProperty(prop);
        	if (property!= null ) {
        		property = property.trim();
        	}
            return property;
        } else {
            return null;
        }
    }
	
	
    

	/**
	 * Reads the property with the name given. If no property is found with the
	 * name given, this method returns the default value provided.
	 * 
	 * @param propertyName
	 *            The name of the property to read from the config file.
	 * @param defaultValue
	 *            If no property with the name provided is found in the config
	 *            file, this value is returned.
	 * @return The property with the name given, or the value provided if no
	 *         property is found.
	 */
	public String getProperty(String propertyName, String defaultValue) {
		// A present but blank value is returned as "", not the default.
		String propertyValue = this.getProperty(propertyName);
		if (propertyValue != null) {
			return propertyValue;
		} else {
			return defaultValue;
		}
	}
	
	
	
	
	 /**
	  * Parses the trimmed value in base 10; "12" gives 12, while "12.5", "" or anything past the
	  * int range gives the default, logged at info level only.
	  */
	 public int  getPropertyInt(String propertyName,int defaultValue) {
			String propertyValue = this.getProperty(propertyName);
			if (propertyValue == null) {
				return defaultValue;
			} else {
				int anInt;
				try {
					anInt = Integer.parseInt(propertyValue);
				} catch (NumberFormatException e) {
					logger.info("method:getPropertyInt user:n/a id:n/a info:Property >" 
							    +propertyName+"< isn't a number, returning default >"+defaultValue+"<");
		            return defaultValue;
				}
				return anInt;
			}
		
	 }
	
	 /**
	  * True for a key with an empty value; false whenever nothing is loaded.
	  */
	 public boolean propertyExists(String propertyName) {
		 return (this.getProperty(propertyName) != null);
		 
	 }
	

	/**
	 * Gets the backing properties of this configuration factory.
	 * 
	 * @return The backing properties.
	 */
	public Properties getProperties() {
		// Returns the live backing object, or null when nothing loaded, so callers may see or
		// change the factory's state.
		return m_properties;
	}
	
	
	/**
	 * Get the property with the name passed from the specified file
	 * 
	 * This is just a wrapper arround the other methods getProperty
	 * 
	 * TODO:  the use of this methods is not very efficient as the Property 
	 *        file is beign loaded every time.
	 * 
	 * @param propertyFilePath
	 * @param property
	 * @return
	 */
	
	 public static String getPropertyFromFile(String propertyFilePath,String property) {
		// Reads and parses the whole file on every call, and silently returns null if the file
		// cannot be loaded.
		ConfigurationFactory cf = new ConfigurationFactory(propertyFilePath);
		return cf.getProperty(property);
	 }
	 
	 public static String getPropertyFromFile(String propertyFilePath,String property,String defaultValue) {
		 ConfigurationFactory cf = new ConfigurationFactory(propertyFilePath);
			return cf.getProperty(property,defaultValue);
	 }
	 
	 /**
	  * Same cost as above; the default also covers a missing or unreadable file.
	  */
	 public static int getPropertyIntFromFile(String propertyFilePath,String property,int defaultValue) {
		 ConfigurationFactory cf = new ConfigurationFactory(propertyFilePath);
			return cf.getPropertyInt(property,defaultValue);
	 }



	
	
}
