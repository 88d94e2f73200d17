package com.gartebex.tests.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One data set of a test's data-configuration file. The file lists the data sets in load order,
 * one a line: the data set's resource path, then optionally <code>identity</code> (or
 * <code>identity=TABLE,...</code> for only those tables) to load its tables with identity insert,
 * and <code>ignore=TABLE,...</code> for its tables loaded without it. Blank lines and lines
 * starting with # are skipped.
 */
public class TestDataConfiguration {

	private String dataSetResourcePath;
	private boolean identityInsert;
	private List<String> identityTables = new ArrayList<String>();
	private List<String> identityInsertIgnoreTables = new ArrayList<String>();

	public static List<TestDataConfiguration> getTestDataConfiguration(URL configuration) {
		// A missing resource arrives as null (ClassLoader.getResource returns null), and that is
		// reported as not found.
		if (configuration == null) {
			throw new IllegalArgumentException("Test data configuration file not found");
		}
		List<TestDataConfiguration> dataSets = new ArrayList<TestDataConfiguration>();
		try {
			// The file is read as UTF-8 whatever the platform encoding.
			BufferedReader reader = new BufferedReader(new InputStreamReader(configuration.openStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("#")) {
						// Fields are split on any run of whitespace, so no table name or path can
						// contain a space.
						dataSets.add(parse(line.split("\\s+")));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A read failure surfaces as an unchecked exception naming the URL.
			throw new IllegalStateException("Unable to read test data configuration " + configuration, e);
		}
		return dataSets;
	}

	private static TestDataConfiguration parse(String[] fields) {
		TestDataConfiguration dataSet = new TestDataConfiguration();
		dataSet.dataSetResourcePath = fields[0];
		for (int i = 1; i < fields.length; i++) {
			if (fields[i].equals("identity")) {
				// With a bare identity, identityTables stays empty, which
				// IdentityColumnInsertOperation treats as all tables.
				dataSet.identityInsert = true;
			} else if (fields[i].startsWith("identity=")) {
				dataSet.identityInsert = true;
				// Repeated options add up: "identity=A identity=B" gives [A, B].
				dataSet.identityTables.addAll(tables(fields[i]));
			} else if (fields[i].startsWith("ignore=")) {
				dataSet.identityInsertIgnoreTables.addAll(tables(fields[i]));
			} else {
				// An unknown option fails the whole configuration instead of being skipped.
				throw new IllegalArgumentException("Unknown test data option: " + fields[i]);
			}
		}
		return dataSet;
	}

	private static List<String> tables(String field) {
		// Takes the text after the first '=' and splits it on commas: "ignore=A,B" gives [A, B].
		return Arrays.asList(field.substring(field.indexOf('=') + 1).split(","));
	}

	public String getDataSetResourcePath() {
		return dataSetResourcePath;
	}

	public boolean isIdentityInsert() {
		return identityInsert;
	}

	public List<String> getIdentityTables() {
		// Returns the list itself, so callers can change it.
		return identityTables;
	}

	public List<String> getIdentityInsertIgnoreTables() {
		return identityInsertIgnoreTables;
	}
}
