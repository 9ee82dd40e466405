// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class IntegrationSection {
	private IntegrationField[] fields;
	private String name;
	private IntegrationRows[] rows;
	private String type;

	public IntegrationSection() {
	}

	public IntegrationSection(String name) {
		this.type = "default";
		this.name = name;
	}

	public IntegrationSection(String type, String name, IntegrationRows[] rows) {
		this.type = type;
		this.name = name;
		this.rows = rows;
	}

	public IntegrationField[] getFields() {
		return fields;
	}

	public void setFields(IntegrationField[] fields) {
		this.fields = fields;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IntegrationRows[] getRows() {
		return rows;
	}

	public void setRows(IntegrationRows[] rows) {
		this.rows = rows;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
