// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto.gui;

public class Field {
	private String label;
	private long listId;
	private String name;
	private String sectionName;
	private String type;
	private boolean locatorField;
	private boolean readOnly;
	private boolean required;
	private long guiRootClassificationId;
	private String guiRootClassificationName;

	public Field() {
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getListId() {
		return listId;
	}

	public void setListId(long listId) {
		this.listId = listId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isLocatorField() {
		return locatorField;
	}

	public void setLocatorField(boolean locatorField) {
		this.locatorField = locatorField;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public long getGuiRootClassificationId() {
		return guiRootClassificationId;
	}

	public void setRootClassificationId(long rootClassificationId) {
		this.guiRootClassificationId = rootClassificationId;
	}

	public String getGuiRootClassificationName() {
		return guiRootClassificationName;
	}

	public void setRootClassification(String rootClassification) {
		this.guiRootClassificationName = rootClassification;
	}
}
