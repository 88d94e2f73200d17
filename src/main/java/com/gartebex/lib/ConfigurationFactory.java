/*
 * Loads a properties file named by the servlet's config-file init parameter into one shared
 * instance and serves its values to callers such as Cache. The container calls init on its own
 * servlet object, but init loads the file into the object from getInstance, so lookups must go
 * through getInstance. Until a load succeeds, mProperties is null and every getter returns null or
 * the given default.
 */
package com.gartebex.lib;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

@Deprecated
public class ConfigurationFactory extends HttpServlet{

	private static final long serialVersionUID = -8184619626163547520L;
	private static final Logger logger = Logger.getLogger(ConfigurationFactory.class);
	private static ConfigurationFactory INSTANCE = null;
	private Properties mProperties = null;

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		String configFileRelative = config.getInitParameter("config-file");
		// With no parameter, nothing is loaded here.
		if(configFileRelative == null) {
			logger.error("method:init user:n/a id:n/a error:must provide a parameter 'config-file' in web.xml for the ConfigurationFactory.");
			return;
		}
		
		// Construct full path and obtain reference to ConfigurationFactory.
		String configFile = config.getServletContext().getRealPath(configFileRelative);
		// The path is resolved against the web application's root; getRealPath can return null,
		// which load ignores.
		getInstance().load(configFile);
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
		super.destroy();
	}
	
	public synchronized static ConfigurationFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ConfigurationFactory();
		}
		return INSTANCE;
	}
	
	private void load(String filename) {
		
		if (filename == null){
			return;
		}
		
		try (FileInputStream in = new FileInputStream(filename)) {
			// Created only once and then reused, so a later load adds keys and overrides any that
			// repeat.
			if (mProperties == null) {
				mProperties = new Properties();
			}
			mProperties.load(in);
			logger.info("method:load user:n/a id:n/a info:successfully loaded configuration file >"+filename+"<");
		}
		catch (IOException ioe) {
			logger.error("method:load user:n/a id:n/a error: when loading configuration file >"+filename+"< IOException:"+ioe.getMessage());
		}	
	}
	
	public synchronized String getProperty(String prop) {
		if (mProperties != null) {
			return mProperties.getProperty(prop);
		}
		else return null;
	}
	
	public String getProperty(String propertyName, String defaultValue) {
		String propertyValue = getProperty(propertyName);
		return propertyValue != null ? propertyValue : defaultValue;
	}
	
	public int getPropertyInt(String propertyName, int defaultValue) {
		String propertyValue = getProperty(propertyName);
		if (propertyValue == null) return defaultValue;
		try {
			// For example, "12" gives 12, while "12 " or "abc" throws and falls back to the
			// default.
			return Integer.parseInt(propertyValue);
		} catch (NumberFormatException e) {
			logger.info("method:getPropertyInt user:n/a id:n/a info:Property >"+propertyName+"< isn't a number, returning default >"+defaultValue+"<");
			return defaultValue;
		}
	}
	
	public boolean propertyExists(String propertyName) {
		return getProperty(propertyName) != null;
	}
}
