package com.gartebex.standalone;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * <p/>
 * Support class for batch jobs that need a Spring context.
 * <p/>
 * You do not require this support class if your batch job needs a Persistence context.
 * <p/>
 * Expects either spring.classpath.config or spring.filesystem.config to be defined in the config file.
 * Initialises the Spring framework and creates the ApplicationContext and then passes this into the abstract doWork() method.
 * <p/>
 */
public abstract class SpringStandAloneApp implements StandAloneApp {
	private final static Logger LOG = Logger.getLogger(SpringStandAloneApp.class);

	/**
	 * Sets up the Spring and creates the application context then calls doWork() passing in the properties and the app context
	 * @param configProperties The configuration properties loaded from the config file
	 * @throws Exception
	 */
	@Override
	public final void doWork(Properties configProperties) throws Exception {

		LOG.info("Initialising Spring framework.");

		ApplicationContext appContext = null;

		String classPathSpringConfig = configProperties.getProperty("spring.classpath.config");
		String fileSystemSpringConfig = configProperties.getProperty("spring.filesystem.config");

		// Declaring both configs is an error rather than one taking precedence; a blank value
		// counts as not declared.
		if (!StringUtils.isBlank(classPathSpringConfig) && !StringUtils.isBlank(fileSystemSpringConfig)) {
			throw new StandAloneAppException("Only one Spring config can be declared.");
		}

		// The class path config is tested first, but the check above ensures at most one is set.
		if (!StringUtils.isBlank(classPathSpringConfig)) {
			appContext = new ClassPathXmlApplicationContext(classPathSpringConfig);
		} else if (!StringUtils.isBlank(fileSystemSpringConfig)) {
			appContext = new FileSystemXmlApplicationContext(fileSystemSpringConfig);
		} else {
			throw new StandAloneAppException("No Spring configuration declared.");
		}

		// ensures all loaded beans are correctly destroyed when the app closes.
		((ConfigurableApplicationContext) appContext).registerShutdownHook();

		LOG.info("Spring framework initialised.");

		// The context is not closed here; its beans are destroyed by the shutdown hook when the
		// JVM exits, whether doWork returns or throws.
		doWork(configProperties, appContext);

	}

	/**
	 * Implement this call from your batch jobs.
	 * @param configProperties The configuration properties loaded from the config file
	 * @param appContext Spring ApplicationContext
	 * @throws Exception
	 */
	public abstract void doWork(Properties configProperties, ApplicationContext appContext) throws Exception;

}
