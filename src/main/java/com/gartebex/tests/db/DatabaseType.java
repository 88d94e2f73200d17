/*
 * Lists the supported database kinds, each carrying a lowercase name returned by getDatabaseType.
 */
package com.gartebex.tests.db;

public enum DatabaseType {

	ORACLE("oracle"),
	SYBASE("sybase");
	
	private String databaseType;
	
	DatabaseType(String type) {
		databaseType = type;
	}
	
	public String getDatabaseType() {
		return databaseType;
	}
	
}
