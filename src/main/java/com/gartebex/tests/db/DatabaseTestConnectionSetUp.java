/*
 * Holds one process-wide object that runs lists of DbUnit operations. Each call opens a new JDBC
 * connection from test.db.driver, url, username and password in BaseTest's shared properties,
 * wraps it for DbUnit, runs the operations in list order, then closes both. BaseTest's class-level
 * set-up must have loaded the properties before the first call.
 */
package com.gartebex.tests.db;

import com.gartebex.tests.BaseTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dbunit.DatabaseUnitException;
import org.dbunit.database.DatabaseConnection;

public class DatabaseTestConnectionSetUp {
	
	private static final Logger LOG = Logger
			.getLogger(DatabaseTestConnectionSetUp.class);
	
	/**
	 * volatile makes a thread that reads a non-null reference also see a fully built instance,
	 * which the double-checked locking in getInstance depends on.
	 */
	private static volatile DatabaseTestConnectionSetUp uniqueInstance;

	private DatabaseTestConnectionSetUp() {
	}

	public static DatabaseTestConnectionSetUp getInstance() {

		// If there is no instance available, create a new one
		if (uniqueInstance == null) {
			// The second null check inside the lock stops two threads that both passed the first
			// check from each creating an instance.
			synchronized (DatabaseTestConnectionSetUp.class) { // Only create an
																// Instance once
				if (uniqueInstance == null) {
					uniqueInstance = new DatabaseTestConnectionSetUp();
				}
			}
		}
		return uniqueInstance;
	}
	
	/**
	 * Failures are logged rather than thrown: an error stops the rest of the list, and the calling
	 * test carries on.
	 */
	public void doDatabaseOperations (List<DatabaseTestOperation> databaseOperations) {
		Properties configProperties = BaseTest.configurationProperties;
		Connection conn = null;
		DatabaseConnection connection = null;
		try {
			// Load the Class here
			Class.forName(configProperties.getProperty("test.db.driver"));

			// Create the connection using the static getConnection method
			conn = DriverManager.getConnection(configProperties
					.getProperty("test.db.url"), configProperties
					.getProperty("test.db.username"), configProperties
					.getProperty("test.db.password"));

			connection = new DatabaseConnection(conn);

			LOG.debug("..Connection opened");

			for (DatabaseTestOperation operation : databaseOperations) {
				LOG.debug(".." + operation.toString());
				operation.doOperation(connection);
			}
		} catch (DatabaseUnitException e) {
			LOG.error("Error running database operations.", e);
		} catch (SQLException e) {
			LOG.error("Error running database operations.", e);
		} catch (ClassNotFoundException e) {
			LOG.error("Error running database operations.", e);
		} finally {
			try {
				if (connection != null) {
					connection.close();
					LOG.debug("..DbUnit connection closed");
				}
				// Closing the DbUnit connection can already close the JDBC one; the isClosed check
				// skips a second close.
				if (conn != null && !conn.isClosed()) {
					conn.close();
					LOG.debug("..Underlying JDBC connection connection closed");
				}
			} catch (SQLException e) {
				LOG.error("Error closing connection.", e);
			}
		}

	}

}
