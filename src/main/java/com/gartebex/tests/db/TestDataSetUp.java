/*
 * Hands set-up and clean-up to a command chosen by database type. Sybase gets the Sybase command,
 * and every other type, null included, gets the Oracle one.
 */
package com.gartebex.tests.db;

import java.util.List;

/**
 * Singleton that hands each call to a fresh set-up command for the database type.
 */
public class TestDataSetUp {

	private static final TestDataSetUp INSTANCE = new TestDataSetUp();

	private TestDataSetUp() {
	}

	public static TestDataSetUp getInstance() {
		return INSTANCE;
	}

	public List<DatabaseTestOperation> setUpData(DatabaseType databaseType, String path) {
		return getCommand(databaseType).setUpData(path);
	}

	public List<DatabaseTestOperation> cleanUpDate(DatabaseType databaseType, String path) {
		return getCommand(databaseType).cleanUpData(path);
	}

	/**
	 * A new command is built on each call, so the singleton itself keeps no command between calls.
	 */
	private TestDataSetUpCommand getCommand(DatabaseType databaseType) {
		if (databaseType == DatabaseType.SYBASE) {
			return new SybaseTestDataSetUp();
		}
		return new OracleTestDataSetUp();
	}
}
