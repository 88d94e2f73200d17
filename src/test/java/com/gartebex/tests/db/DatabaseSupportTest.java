package com.gartebex.tests.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.argThat;
import static org.mockito.Matchers.same;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.gartebex.tests.BaseTest;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.operation.DatabaseOperation;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;
import org.mockito.ArgumentMatcher;
import org.mockito.InOrder;

/** Database test support (D2): Oracle and Sybase data set-up, DatabaseTest, HsqlDbTest. */
@RunWith(Suite.class)
@SuiteClasses({ DatabaseSupportTest.OracleSetUp.class, DatabaseSupportTest.SybaseSetUp.class,
		DatabaseSupportTest.LegacySetUp.class, DatabaseSupportTest.HsqlFile.class,
		DatabaseSupportTest.IdentityInsert.class })
public class DatabaseSupportTest {

	static final String LOADED = "1 Ada, 2 null, 10 1, ";

	/** Creates the tables in the configured database, holding stale rows the set-up must delete. */
	static void createTables() throws SQLException {
		Statement statement = connect().createStatement();
		statement.execute("CREATE TABLE IF NOT EXISTS PERSON (ID INT PRIMARY KEY, NAME VARCHAR(40))");
		statement.execute("CREATE TABLE IF NOT EXISTS ARTICLE (ID INT PRIMARY KEY, "
				+ "PERSON_ID INT REFERENCES PERSON(ID), TITLE VARCHAR(40))");
		statement.execute("DELETE FROM ARTICLE");
		statement.execute("DELETE FROM PERSON");
		statement.execute("INSERT INTO PERSON VALUES (3, 'Stale')");
		statement.execute("INSERT INTO ARTICLE VALUES (11, 3, 'Stale')");
		statement.getConnection().close();
	}

	static String contents() throws SQLException {
		Connection connection = connect();
		StringBuilder rows = new StringBuilder();
		for (String table : new String[] { "PERSON", "ARTICLE" }) {
			ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY ID");
			while (rs.next()) {
				rows.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(", ");
			}
		}
		connection.close();
		return rows.toString();
	}

	static Connection connect() throws SQLException {
		return DriverManager.getConnection(BaseTest.configurationProperties.getProperty("test.db.url"), "SA", "");
	}

	public static class OracleSetUp extends BaseDatabaseTest {
		@BeforeClass
		public static void tables() throws SQLException {
			createTables();
		}

		@Test
		public void loadsDataFileBeforeTestAndDeletesItAfter() throws SQLException {
			assertEquals(LOADED, contents());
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

	/** Also the slip: data sets without identity insert were only loaded after the test. */
	public static class SybaseSetUp extends OracleSetUp {
		@BeforeClass
		public static void tables() throws SQLException {
			configurationProperties.setProperty("test.db.url", "jdbc:hsqldb:mem:sybase;sql.syntax_mss=true");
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

	public static class LegacySetUp extends DatabaseTest {
		@BeforeClass
		public static void tables() throws SQLException {
			createTables();
		}

		@Test
		public void loadsDataSetsBeforeTestAndDeletesThemAfter() throws SQLException {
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
			ResultSet rs = getDataSource().getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM T");
			assertTrue(rs.next() && rs.getInt(1) > 0);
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

	/** HSQLDB refuses SET IDENTITY_INSERT: the statements are checked against a recorded connection. */
	public static class IdentityInsert {
		@Test
		public void wrapsEachIdentityTableButNotIgnoredOnes() throws Exception {
			TestDataConfiguration config = TestDataConfiguration.getTestDataConfiguration(
					ClassLoader.getSystemResource("db/identity-data.txt")).get(0);
			DatabaseOperation insert = mock(DatabaseOperation.class);
			IDatabaseConnection connection = mock(IDatabaseConnection.class);
			Connection jdbc = mock(Connection.class);
			Statement statement = mock(Statement.class);
			when(connection.getConnection()).thenReturn(jdbc);
			when(jdbc.createStatement()).thenReturn(statement);

			new DatabaseTestOperation(new IdentityColumnInsertOperation(config.getIdentityTables(),
					config.getIdentityInsertIgnoreTables(), insert), config.getDataSetResourcePath())
					.doOperation(connection);

			InOrder order = inOrder(statement, insert);
			order.verify(statement).execute("SET IDENTITY_INSERT PERSON ON");
			order.verify(insert).execute(same(connection), argThat(tables("PERSON")));
			order.verify(statement).execute("SET IDENTITY_INSERT PERSON OFF");
			order.verify(insert).execute(same(connection), argThat(tables("ARTICLE")));
			verify(statement, times(2)).execute(org.mockito.Matchers.anyString());
		}

		private static ArgumentMatcher<IDataSet> tables(final String... names) {
			return new ArgumentMatcher<IDataSet>() {
				@Override
				public boolean matches(Object dataSet) {
					try {
						return Arrays.equals(names, ((IDataSet) dataSet).getTableNames());
					} catch (Exception e) {
						return false;
					}
				}
			};
		}
	}
}
