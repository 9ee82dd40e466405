// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class QueryMultiBoResponseHelper {
	private String boId;
	private QueryMultiBoResponseColumn[] queryMultiBoResponseColumns;
	private String recordId;

	public QueryMultiBoResponseHelper() {
	}

	public String getBoId() {
		return boId;
	}

	public void setBoId(String boId) {
		this.boId = boId;
	}

	public QueryMultiBoResponseColumn[] getQueryMultiBoResponseColumns() {
		return queryMultiBoResponseColumns;
	}

	public void setQueryMultiBoResponseColumns(QueryMultiBoResponseColumn[] queryMultiBoResponseColumns) {
		this.queryMultiBoResponseColumns = queryMultiBoResponseColumns;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
}
