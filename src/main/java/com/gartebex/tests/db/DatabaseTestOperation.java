/*
 * Pairs a DbUnit operation with a flat XML dataset that is loaded from the classpath once, at
 * construction. doOperation applies that operation to the dataset over whatever connection the
 * caller passes, so one instance can run again on later connections. Any "[NULL]" cell in the XML
 * is handed to the database as SQL null.
 */
package com.gartebex.tests.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.dbunit.DatabaseUnitException;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.DataSetException;
import org.dbunit.dataset.ReplacementDataSet;
import org.dbunit.dataset.xml.FlatXmlDataSet;
import org.dbunit.operation.DatabaseOperation;

public class DatabaseTestOperation {

	private static final Logger LOG = Logger.getLogger(DatabaseTestOperation.class);
	
	private ReplacementDataSet dataset;
	private DatabaseOperation databaseOperation;
	private String datasetLocation = null;
	
	/**
	 * With this constructor the operation, dataset and location all stay null.
	 */
	public DatabaseTestOperation() {}
	
	/**
	 * 
	 * @param databaseOperation
	 * @param datasetLocation
	 */
	public DatabaseTestOperation(final DatabaseOperation databaseOperation, final String datasetLocation) {
		this.datasetLocation = datasetLocation;
		// If the XML cannot be read or parsed, the error is only logged and dataset stays null.
		this.loadDataSet(datasetLocation);
		this.databaseOperation = databaseOperation;
	}
	
	/**
	 * 
	 * @param connection
	 * @throws DatabaseUnitException
	 * @throws SQLException
	 */
	public void doOperation(final IDatabaseConnection connection) throws DatabaseUnitException, SQLException {
		databaseOperation.execute(connection, dataset);
	}
	
	/**
	 * Loads the flat XML dataset, replacing "[NULL]" markers with null.
	 * 
	 * @param datasetLocation
	 */
	private void loadDataSet (final String datasetLocation) {
		try (InputStream in = ClassLoader.getSystemResourceAsStream(datasetLocation)) {
			dataset = new ReplacementDataSet(new FlatXmlDataSet(in));
			dataset.addReplacementObject("[NULL]", null);
		} catch (DataSetException e) {
			LOG.error("Exception loading dataset " + datasetLocation, e);
		} catch (IOException e) {
			LOG.error("Exception loading dataset " + datasetLocation, e);
		}
	}
	
	@Override
	public String toString() {
		// Gives the operation's simple class name and the dataset path, as used in debug logging.
		return databaseOperation.getClass().getSimpleName() + " - " + datasetLocation;
	}
	
	
}
