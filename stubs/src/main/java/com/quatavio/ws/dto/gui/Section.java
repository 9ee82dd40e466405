// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto.gui;

public class Section {
	private Field[] fields;
	private String guiSectionName;
	private String label;
	private long refModuleId;
	private long refObjectTypeId;
	private String type;

	public Section() {
	}

	public Field[] getFields() {
		return fields;
	}

	public void setFields(Field[] fields) {
		this.fields = fields;
	}

	public String getGuiSectionName() {
		return guiSectionName;
	}

	public void setGuiSectionName(String guiSectionName) {
		this.guiSectionName = guiSectionName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getRefModuleId() {
		return refModuleId;
	}

	public void setRefModuleId(long refModuleId) {
		this.refModuleId = refModuleId;
	}

	public long getRefObjectTypeId() {
		return refObjectTypeId;
	}

	public void setRefObjectTypeId(long refObjectTypeId) {
		this.refObjectTypeId = refObjectTypeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
