/*
 * Builds the before-test and after-test operation lists once, in the constructor, from the data
 * configuration file. Before a test, every listed dataset is first deleted in reverse file order
 * and then inserted in file order; after the test, the datasets are deleted again in reverse
 * order. Each run opens a fresh JDBC connection from the test.db.* values in BaseTest's
 * properties, so those properties must already be loaded.
 */
package com.gartebex.tests.db;

import com.gartebex.tests.BaseTest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dbunit.DatabaseUnitException;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.operation.DatabaseOperation;
import org.junit.After;
import org.junit.Before;

@Deprecated
public abstract class DatabaseTest extends BaseTest {
	
	private static final Logger LOG = Logger
			.getLogger(DatabaseTest.class);
	
	private List<DatabaseTestOperation> beforeTestOperations = new ArrayList<DatabaseTestOperation>();

	private List<DatabaseTestOperation> afterTestOperations = new ArrayList<DatabaseTestOperation>();

	public DatabaseTest() {
		LOG.info("Setting up database operations");
		// The abstract path getter runs during superclass construction, before the subclass's own
		// fields are initialised, so overrides should return a constant.
		List<TestDataConfiguration> testData = TestDataConfiguration.getTestDataConfiguration(ClassLoader
				.getSystemResource(getDataConfigurationFileResourcePath()));
		
		LOG.info("..Cleanup data operations");
		// Deletes run last entry first: with entries A, B and C, both lists get DELETE_ALL for C,
		// then B, then A.
		for (int i = testData.size() - 1; i >= 0 ; i-- ) {
			TestDataConfiguration testDataConfig = testData.get(i);
			LOG.info("...." + testDataConfig.getDataSetResourcePath());
			this.addBeforeTestOperation(new DatabaseTestOperation(
					DatabaseOperation.DELETE_ALL, testDataConfig.getDataSetResourcePath()));
			this.addAfterTestOperation(new DatabaseTestOperation(
					DatabaseOperation.DELETE_ALL, testDataConfig.getDataSetResourcePath()));
		}	
		
		LOG.info("..Set up data operations");
		// Inserts then run in file order (A, B, C), after all the deletes in the before-test list.
		for (TestDataConfiguration testDataConfig : testData	) {
			LOG.info("...." + testDataConfig.getDataSetResourcePath());
			// For identity-insert entries, CLEAN_INSERT is wrapped in
			// IdentityColumnInsertOperation, given the entry's identity tables and ignore tables.
			if (testDataConfig.isIdentityInsert()) {
				this.addBeforeTestOperation(new DatabaseTestOperation(
						new IdentityColumnInsertOperation(
								testDataConfig.getIdentityTables(),
								testDataConfig.getIdentityInsertIgnoreTables(),
								DatabaseOperation.CLEAN_INSERT), testDataConfig
								.getDataSetResourcePath()));
			} else {
				this.addBeforeTestOperation(new DatabaseTestOperation(
						DatabaseOperation.CLEAN_INSERT, testDataConfig
								.getDataSetResourcePath()));
			}
		}
	}
	
	/**
	 * Performs the runtime configuration of the database information.
	 * 
	 */
	@Before
	public void setUpData() {
		LOG.info("Processing before test database operations.");
		doDatabaseOperations(beforeTestOperations);
	}

	/**
	 * Performs the post test database clean-up.
	 * 
	 */
	@After
	public void cleanUpData() {
		LOG.info("Processing after test database operations.");
		doDatabaseOperations(afterTestOperations);
	}
	
	/**
	 * Runs the operations in list order on one connection. A DbUnit error, an SQL error or a
	 * missing driver class is logged and not rethrown, so the remaining operations are skipped and
	 * the test still runs.
	 */
	protected void doDatabaseOperations (List<DatabaseTestOperation> databaseOperations) {
		Properties configProperties = BaseTest.getCongigurationProperties();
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
				// Closing the DbUnit wrapper can already close the JDBC connection, so isClosed
				// guards against closing it a second time.
				if (conn != null && !conn.isClosed()) {
					conn.close();
					LOG.debug("..Underlying JDBC connection connection closed");
				}
			} catch (SQLException e) {
				LOG.error("Error closing connection.", e);
			}
		}

	}
	
	protected abstract String getDataConfigurationFileResourcePath();
	
	/**
	 * Operations added here go after those built in the constructor, so they run after them.
	 */
	protected void addBeforeTestOperation(DatabaseTestOperation dbOperation) {
		beforeTestOperations.add(dbOperation);
	}

	protected void addAfterTestOperation(DatabaseTestOperation dbOperation) {
		afterTestOperations.add(dbOperation);
	}
	
}
