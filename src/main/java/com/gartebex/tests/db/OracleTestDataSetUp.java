/*
 * Builds operation lists for an Oracle test from a single dataset path. Before a test the
 * dataset's tables are cleared with DELETE_ALL and then CLEAN_INSERT loads it; after the test
 * DELETE_ALL clears them again. Each call appends to the instance's list and returns that same
 * list, so calling again on the same instance also returns the earlier entries.
 */
package com.gartebex.tests.db;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dbunit.operation.DatabaseOperation;

public class OracleTestDataSetUp implements TestDataSetUpCommand {

	private static final Logger LOG = Logger
			.getLogger(OracleTestDataSetUp.class);
	
	private List<DatabaseTestOperation> beforeTestOperations = new ArrayList<DatabaseTestOperation>();

	private List<DatabaseTestOperation> afterTestOperations = new ArrayList<DatabaseTestOperation>();
	
	
	@Override
	public List<DatabaseTestOperation> setUpData(String path) {
		LOG.info("Processing before test database operations.");
		beforeTestOperations.add(new DatabaseTestOperation(
				DatabaseOperation.DELETE_ALL, path));
		beforeTestOperations.add(new DatabaseTestOperation(
				DatabaseOperation.CLEAN_INSERT, path));
		return beforeTestOperations;
	}


	@Override
	public List<DatabaseTestOperation> cleanUpData(String path) {
		LOG.info("Processing after test database operations.");
		afterTestOperations.add(new DatabaseTestOperation(
				DatabaseOperation.DELETE_ALL, path));
		return afterTestOperations;
	}
	
}
