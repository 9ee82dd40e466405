// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class IntegrationRows {
	private String action;
	private IntegrationField[] fields;
	private Long recordId;
	private Integer rowIndex = 0;

	public IntegrationRows() {
	}

	public IntegrationRows(int rowIndex, long recordId, String action, IntegrationField[] fields) {
		this(Integer.valueOf(rowIndex), Long.valueOf(recordId), action, fields);
	}

	/** As the getters give them: a row may have no index (MetaRecord.copy). */
	public IntegrationRows(Integer rowIndex, Long recordId, String action, IntegrationField[] fields) {
		this.rowIndex = rowIndex;
		this.recordId = recordId;
		this.action = action;
		this.fields = fields;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public IntegrationField[] getFields() {
		return fields;
	}

	public void setFields(IntegrationField[] fields) {
		this.fields = fields;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public Integer getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(Integer rowIndex) {
		this.rowIndex = rowIndex;
	}
}
