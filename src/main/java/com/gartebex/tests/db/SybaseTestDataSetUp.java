/*
 * Builds operation lists for a Sybase test from a data configuration file at the given classpath
 * path, which names one or more datasets. Before a test: DELETE_ALL for each dataset in reverse
 * file order, then CLEAN_INSERT in file order, wrapped in IdentityColumnInsertOperation for
 * entries that ask for identity insert. After a test: DELETE_ALL in reverse order. Both methods
 * append to instance lists and return them, so reusing an instance keeps earlier entries.
 */
package com.gartebex.tests.db;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dbunit.operation.DatabaseOperation;

public class SybaseTestDataSetUp implements TestDataSetUpCommand {

	private static final Logger LOG = Logger
			.getLogger(SybaseTestDataSetUp.class);
	
	private List<DatabaseTestOperation> beforeTestOperations = new ArrayList<DatabaseTestOperation>();

	private List<DatabaseTestOperation> afterTestOperations = new ArrayList<DatabaseTestOperation>();

	@Override
	public List<DatabaseTestOperation> setUpData(String path) {
		List<TestDataConfiguration> testData = TestDataConfiguration.getTestDataConfiguration(ClassLoader
				.getSystemResource(path));
		
		LOG.info("..Cleanup data operations");
		// With entries A then B, deletes run for B and then A, and inserts then run for A and then
		// B.
		for (int i = testData.size() - 1; i >= 0 ; i-- ) {
			TestDataConfiguration testDataConfig = testData.get(i);
			LOG.info("...." + testDataConfig.getDataSetResourcePath());
			beforeTestOperations.add(new DatabaseTestOperation(
					DatabaseOperation.DELETE_ALL, testDataConfig.getDataSetResourcePath()));
		}	
		
		for (TestDataConfiguration testDataConfig : testData	) {
			LOG.info("...." + testDataConfig.getDataSetResourcePath());
			// Identity-insert entries pass their identity tables and ignore tables to the wrapper
			// around CLEAN_INSERT.
			if (testDataConfig.isIdentityInsert()) {
				beforeTestOperations.add(new DatabaseTestOperation(
						new IdentityColumnInsertOperation(
								testDataConfig.getIdentityTables(),
								testDataConfig.getIdentityInsertIgnoreTables(),
								DatabaseOperation.CLEAN_INSERT), testDataConfig
								.getDataSetResourcePath()));
			} else {
				beforeTestOperations.add(new DatabaseTestOperation(
						DatabaseOperation.CLEAN_INSERT, testDataConfig.getDataSetResourcePath()));
			}
		}
		return beforeTestOperations;
	}


	@Override
	public List<DatabaseTestOperation> cleanUpData(String path) {
		// The configuration file is parsed again here rather than reusing the set-up parse.
		List<TestDataConfiguration> testData = TestDataConfiguration.getTestDataConfiguration(ClassLoader
				.getSystemResource(path));
		
		for (int i = testData.size() - 1; i >= 0 ; i-- ) {
			TestDataConfiguration testDataConfig = testData.get(i);
			LOG.info("...." + testDataConfig.getDataSetResourcePath());
			afterTestOperations.add(new DatabaseTestOperation(
					DatabaseOperation.DELETE_ALL, testDataConfig.getDataSetResourcePath()));
		}	
		
		return afterTestOperations;
	}
	
}
