/*
 * Holds one column's name and type plus its staging table's name, set once at construction.
 */
package com.quatavio.custom.integration.db;

public class StagingTableColumn {

	/**
	 * Package-private, so same-package classes can reassign these fields directly.
	 */
	String stagingTableName;
	String columnName;
	String columnType;
	
	public StagingTableColumn(String stagingTableName, String columnName, String columnType) {
		this.stagingTableName = stagingTableName;
		this.columnName = columnName;
		this.columnType = columnType;
	}
	
	public String getStagingTableName() {
		return this.stagingTableName;
	}
	
	public String getColumnName() {
		return this.columnName;
	}
	
	public String getColumnType() {
		return this.columnType;
	}	
}
