/*
 * Gives each test its own connection to a file-based HSQLDB database through a Spring
 * SingleConnectionDataSource. The data source is built before each test from the subclass's
 * directory, name and credentials, then shut down and destroyed after it. getConnection and
 * getDataSource only work between those two steps, since dataSource is null until the first
 * set-up.
 */
package com.gartebex.tests.db;

import com.gartebex.tests.BaseTest;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Base test class for dao tests.
 * 
 *
 */
public abstract class HsqlDbTest extends BaseTest {

	private SingleConnectionDataSource dataSource;
	
	public DataSource getDataSource() {
		return dataSource;
	}
	
	/**
	 * 
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}
	
	/**
	 * Create a connection to the file-based database.
	 * 
	 */
	@Before
	public void initialiseDatabase() {
		StringBuilder url = new StringBuilder();
		url.append("jdbc:hsqldb:file:");
		url.append(getDatabaseDirectory());
		// Inserts a slash only when the directory lacks one: both "target/db" and "target/db/"
		// with name "test" give jdbc:hsqldb:file:target/db/test.
		url.append(url.toString().endsWith("/") ? getDatabaseName() : "/" + getDatabaseName());
		
		// The last argument, true, suppresses close calls from callers, so tests can close what
		// getConnection returns without dropping the single shared connection.
		dataSource = new SingleConnectionDataSource("org.hsqldb.jdbcDriver", url.toString(), getDatabaseUsername(), getDatabasePassword(), true);
	}
	
	/**
	 * Close the database connection.
	 * @throws SQLException 
	 */
	@After
	public void closeDatabase() throws SQLException {
		final Connection connection = dataSource.getConnection();
		final Statement statement = connection.createStatement();
		// SHUTDOWN makes HSQLDB write out and close its files before destroy releases the
		// connection.
		statement.execute("SHUTDOWN");
		dataSource.destroy();
	}
	
	protected abstract String getDatabaseName();
	
	protected abstract String getDatabaseDirectory();

	protected abstract String getDatabaseUsername();
	
	protected abstract String getDatabasePassword();
	
}
