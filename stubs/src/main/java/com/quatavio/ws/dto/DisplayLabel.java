// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class DisplayLabel {
	private String fieldName;
	private String label;
	private String sectionName;

	public DisplayLabel() {
	}

	public DisplayLabel(String fieldName, String label, String sectionName) {
		this.fieldName = fieldName;
		this.label = label;
		this.sectionName = sectionName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
}
