package com.gartebex.standalone;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * <p/>
 * Support class for batch jobs that need a JDBC connection declared in the config file.
 * <p/>
 * Will create a JDBC connection and pass this into the doWork() method. Closes the connection when finished.
 * <p/>
 * All JDBC connection parameters must be declared in the config properties file as follows:
 * <p/>
 * jdbc.driver.classname - the full package and class name of the JDBC driver
 * jdbc.database.url - the URL for the JDBC connection
 * jdbc.database.user - the username for the JDBC connection
 * jdbc.database.password - the password for the JDBC connection
 */
public abstract class JdbcStandAloneApp implements StandAloneApp {

	/**
	 * Opens the JDBC connection then calls doWork() passing in the properties and the connection
	 * @param configProperties The configuration properties loaded from the config file
	 * @throws Exception
	 */
	@Override
	public final void doWork(Properties configProperties) throws Exception {

		String jdbcDriverClassname = configProperties.getProperty("jdbc.driver.classname");
		String jdbcUrl = configProperties.getProperty("jdbc.database.url");
		String jdbcUser = configProperties.getProperty("jdbc.database.user");
		String jdbcPassword = configProperties.getProperty("jdbc.database.password");

		// Driver class, URL and user must be non-blank, but the password only has to be present,
		// so an empty password is accepted.
		if (StringUtils.isBlank(jdbcDriverClassname) || StringUtils.isBlank(jdbcUrl) || StringUtils.isBlank(jdbcUser)
				|| jdbcPassword == null) {
			throw new StandAloneAppException("One of the JDBC connection properties not declared.");
		}

		Connection conn = null;

		try {
			// Loads the driver class so it can register with DriverManager before the connection
			// is requested.
			Class.forName(jdbcDriverClassname);
			conn = DriverManager.getConnection(jdbcUrl, jdbcUser, jdbcPassword);

			doWork(configProperties, conn);
		} finally {
			// conn stays null if loading the driver or connecting fails, so close is only
			// attempted on an opened connection; it runs even when doWork throws.
			if (conn != null) {
				conn.close();
			}
		}

	}

	/**
	 * Implement this call from your batch jobs which require a JDBC connection.
	 * @param configProperties The configuration properties loaded from the config file
	 * @param conn A JDBC connection is passed into this method
	 * @throws Exception
	 */
	public abstract void doWork(Properties configProperties, Connection conn) throws Exception;
}
