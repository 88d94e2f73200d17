package com.gartebex.tests.db;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.dbunit.DatabaseUnitException;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.DefaultDataSet;
import org.dbunit.dataset.IDataSet;
import org.dbunit.operation.DatabaseOperation;

/**
 * Runs an operation table by table, wrapping each identity table in SET IDENTITY_INSERT ON / OFF so
 * explicit values can be written to its identity column. With no identity tables named, every table
 * of the data set not ignored is an identity table.
 */
public class IdentityColumnInsertOperation extends DatabaseOperation {

	private final List<String> identityTables;
	private final List<String> ignoreTables;
	private final DatabaseOperation operation;

	public IdentityColumnInsertOperation(List<String> identityTables, List<String> ignoreTables,
			DatabaseOperation operation) {
		this.identityTables = identityTables;
		this.ignoreTables = ignoreTables;
		this.operation = operation;
	}

	@Override
	public void execute(IDatabaseConnection connection, IDataSet dataSet) throws DatabaseUnitException,
			SQLException {
		// Tables run one after another in the order the data set lists them.
		for (String table : dataSet.getTableNames()) {
			// A table in ignoreTables is never wrapped, even if identityTables names it too.
			boolean identity = !ignoreTables.contains(table)
					&& (identityTables.isEmpty() || identityTables.contains(table));
			if (identity) {
				setIdentityInsert(connection, table, "ON");
			}
			try {
				// SET IDENTITY_INSERT can be ON for only one table per session, so each table runs
				// alone as its own one-table data set.
				operation.execute(connection, new DefaultDataSet(dataSet.getTable(table)));
			} finally {
				// OFF runs in finally so that a failing table does not leave identity insert on
				// when the next table is switched ON.
				if (identity) {
					setIdentityInsert(connection, table, "OFF");
				}
			}
		}
	}

	private void setIdentityInsert(IDatabaseConnection connection, String table, String state)
			throws SQLException {
		Statement statement = connection.getConnection().createStatement();
		try {
			statement.execute("SET IDENTITY_INSERT " + table + " " + state);
		} finally {
			statement.close();
		}
	}
}
