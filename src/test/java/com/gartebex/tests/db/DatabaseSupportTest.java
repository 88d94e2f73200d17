/*
 * A suite of five nested test classes, run in the listed order, each on a data set-up base class.
 * createTables makes PERSON and ARTICLE in the database named by the test.db properties and leaves
 * one stale row in each. A test can therefore see LOADED only if the set-up removed those rows
 * before loading its data. contents() renders both tables as "id column2, " pairs in ID order for
 * comparison. HsqlFile checks a file database under target/hsqldb.
 */
package com.gartebex.tests.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartebex.tests.BaseTest;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/** Database test support: Oracle and Sybase data set-up, DatabaseTest, HsqlDbTest. */
@RunWith(Suite.class)
@SuiteClasses({ DatabaseSupportTest.OracleSetUp.class, DatabaseSupportTest.SybaseSetUp.class,
		DatabaseSupportTest.IdentityInsert.class, DatabaseSupportTest.LegacySetUp.class,
		DatabaseSupportTest.HsqlFile.class })
public class DatabaseSupportTest {

	// What contents() gives after a data file is loaded: PERSON rows 1 Ada and 2 with a null name,
	// then ARTICLE row 10, whose second column, PERSON_ID, is 1.
	static final String LOADED = "1 Ada, 2 null, 10 1, ";

	/** Creates the tables in the configured database, holding stale rows the set-up must delete. */
	static void createTables() throws Exception {
		Statement statement = connect().createStatement();
		// IF NOT EXISTS lets each class in the suite call this against a database that earlier
		// classes already set up.
		statement.execute("CREATE TABLE IF NOT EXISTS PERSON (ID INT IDENTITY, NAME VARCHAR(40))");
		statement.execute("CREATE TABLE IF NOT EXISTS ARTICLE (ID INT PRIMARY KEY, "
				+ "PERSON_ID INT REFERENCES PERSON(ID), TITLE VARCHAR(40))");
		// Articles go first because ARTICLE.PERSON_ID references PERSON, and a person that still
		// has articles cannot be deleted.
		statement.execute("DELETE FROM ARTICLE");
		statement.execute("DELETE FROM PERSON");
		// The explicit ID 3 in the identity column, and the article pointing at it, are the stale
		// rows the set-up must delete.
		statement.execute("INSERT INTO PERSON VALUES (3, 'Stale')");
		statement.execute("INSERT INTO ARTICLE VALUES (11, 3, 'Stale')");
		statement.getConnection().close();
	}

	static String contents() throws Exception {
		Connection connection = connect();
		StringBuilder rows = new StringBuilder();
		for (String table : new String[] { "PERSON", "ARTICLE" }) {
			ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY ID");
			while (rs.next()) {
				// Column 2 is NAME for PERSON and PERSON_ID for ARTICLE; a SQL NULL gives a null
				// String, which append writes as "null", hence "2 null" in LOADED.
				rows.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(", ");
			}
		}
		connection.close();
		return rows.toString();
	}

	static Connection connect() throws Exception {
		// Loads the driver class by name first, so DriverManager can find a driver that does not
		// register itself, such as the one SybaseSetUp configures.
		Class.forName(BaseTest.configurationProperties.getProperty("test.db.driver"));
		return DriverManager.getConnection(BaseTest.configurationProperties.getProperty("test.db.url"), "SA", "");
	}

	public static class OracleSetUp extends BaseDatabaseTest {
		@BeforeClass
		public static void tables() throws Exception {
			createTables();
		}

		@Test
		public void loadsDataFileBeforeTestAndDeletesItAfter() throws Exception {
			assertEquals(LOADED, contents());
			// Data is loaded before the test runs; cleanUpData() must then leave both tables
			// empty.
			cleanUpData();
			assertEquals("", contents());
		}

		@Override
		protected DatabaseType getDatabaseType() {
			return DatabaseType.ORACLE;
		}

		@Override
		protected String getDataConfigurationFileResourcePath() {
			return "db/oracle-data.xml";
		}
	}

	/** On the Sybase stand-in; also that data sets without identity insert are loaded before the test, not only after it. */
	public static class SybaseSetUp extends OracleSetUp {
		@BeforeClass
		public static void tables() throws Exception {
			// Set before createTables() connects, so the tables are made through this driver and
			// URL; nothing here restores the old values afterwards.
			configurationProperties.setProperty("test.db.driver", "stubs.sybase.SybaseStandInDriver");
			configurationProperties.setProperty("test.db.url", "jdbc:sybase-standin:mem:sybase");
			createTables();
		}

		@Override
		protected DatabaseType getDatabaseType() {
			return DatabaseType.SYBASE;
		}

		@Override
		protected String getDataConfigurationFileResourcePath() {
			return "db/sybase-data.txt";
		}
	}

	/** PERSON loaded with SET IDENTITY_INSERT ON/OFF around it, its identity values as the data set gives them. */
	public static class IdentityInsert extends SybaseSetUp {
		@Override
		protected String getDataConfigurationFileResourcePath() {
			// Inherits SybaseSetUp's class set-up and test, so only the data file differs, and the
			// expected contents stay LOADED.
			return "db/identity-data.txt";
		}
	}

	// The same load-and-delete check as OracleSetUp, but on the DatabaseTest base class with the
	// Sybase data file.
	public static class LegacySetUp extends DatabaseTest {
		@BeforeClass
		public static void tables() throws Exception {
			createTables();
		}

		@Test
		public void loadsDataSetsBeforeTestAndDeletesThemAfter() throws Exception {
			assertEquals(LOADED, contents());
			cleanUpData();
			assertEquals("", contents());
		}

		@Override
		protected String getDataConfigurationFileResourcePath() {
			return "db/sybase-data.txt";
		}
	}

	public static class HsqlFile extends HsqlDbTest {
		@Test
		public void opensFileDatabaseInDirectory() throws SQLException {
			Statement statement = getConnection().createStatement();
			statement.execute("CREATE TABLE IF NOT EXISTS T (ID INT)");
			statement.execute("INSERT INTO T VALUES (1)");
			// Reads through a separate connection from getDataSource(), so the count passes only
			// if both connections reach the same database.
			ResultSet rs = getDataSource().getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM T");
			// More than zero, not exactly one, because the table survives between runs and earlier
			// rows stay.
			assertTrue(rs.next() && rs.getInt(1) > 0);
			// HSQLDB writes a <name>.properties file in the database directory, here from
			// getDatabaseDirectory() and getDatabaseName().
			assertTrue(new File("target/hsqldb/hsqldbtest.properties").isFile());
		}

		protected String getDatabaseName() {
			return "hsqldbtest";
		}

		protected String getDatabaseDirectory() {
			return "target/hsqldb";
		}

		protected String getDatabaseUsername() {
			return "SA";
		}

		protected String getDatabasePassword() {
			return "";
		}
	}
}
