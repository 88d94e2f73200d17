package com.gartebex.tests.db;

import java.util.List;

/**
 * Builds the database operations to run before and after a test for one database type.
 */
public interface TestDataSetUpCommand {

	/**
	 * TestDataSetUp creates a new implementation for each call, so implementations need not keep
	 * state between calls.
	 */
	List<DatabaseTestOperation> setUpData(String path);

	List<DatabaseTestOperation> cleanUpData(String path);
}
