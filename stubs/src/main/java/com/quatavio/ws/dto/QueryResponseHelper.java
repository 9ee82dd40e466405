// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class QueryResponseHelper {
	private String assocBoId;
	private String assocId;
	private String boId;
	private QueryResponseColumn[] queryResponseColumns;
	private String recordId;

	public QueryResponseHelper() {
	}

	public String getAssocBoId() {
		return assocBoId;
	}

	public void setAssocBoId(String assocBoId) {
		this.assocBoId = assocBoId;
	}

	public String getAssocId() {
		return assocId;
	}

	public void setAssocId(String assocId) {
		this.assocId = assocId;
	}

	public String getBoId() {
		return boId;
	}

	public void setBoId(String boId) {
		this.boId = boId;
	}

	public QueryResponseColumn[] getQueryResponseColumns() {
		return queryResponseColumns;
	}

	public void setQueryResponseColumns(QueryResponseColumn[] queryResponseColumns) {
		this.queryResponseColumns = queryResponseColumns;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
}
