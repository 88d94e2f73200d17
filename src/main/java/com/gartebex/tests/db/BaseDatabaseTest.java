/*
 * Before each test, asks TestDataSetUp for a list of database operations, using the subclass's
 * database type and data configuration resource path. It then hands that list to the shared
 * DatabaseTestConnectionSetUp instance, which runs it on one connection. After each test it does
 * the same for the clean-up list. Subclasses supply both keys through the two abstract methods.
 */
package com.gartebex.tests.db;

import com.gartebex.tests.BaseTest;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;

public abstract class BaseDatabaseTest extends BaseTest {
	
	private static final Logger LOG = Logger
			.getLogger(BaseDatabaseTest.class);
	
	/**
	 * Both list fields are overwritten with whatever TestDataSetUp returns before they are run, so
	 * their initial empty lists are never executed themselves.
	 */
	private List<DatabaseTestOperation> beforeTestOperations = new ArrayList<DatabaseTestOperation>();

	private List<DatabaseTestOperation> afterTestOperations = new ArrayList<DatabaseTestOperation>();
	
	/**
	 * Performs the runtime configuration of the database information.
	 * 
	 */
	@Before
	public void setUpData() {
		LOG.info("Processing before test database operations.");
		beforeTestOperations = TestDataSetUp.getInstance().setUpData(getDatabaseType(), getDataConfigurationFileResourcePath());
		DatabaseTestConnectionSetUp.getInstance().doDatabaseOperations(beforeTestOperations);
	}

	/**
	 * Performs the post test database clean-up.
	 * 
	 */
	@After
	public void cleanUpData() {
		LOG.info("Processing after test database operations.");
		afterTestOperations = TestDataSetUp.getInstance().cleanUpDate(getDatabaseType(), getDataConfigurationFileResourcePath());
		DatabaseTestConnectionSetUp.getInstance().doDatabaseOperations(afterTestOperations);
	}
	
	/**
	 * Selects which per-database set-up command TestDataSetUp uses; it is read again before and
	 * after every test.
	 */
	protected abstract DatabaseType getDatabaseType();
	
	protected abstract String getDataConfigurationFileResourcePath();
	
}
