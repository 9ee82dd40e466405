// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class AssociationFilter {
	private String associationName;
	private String moduleName;
	private String objectTypeName;
	private String runTimeData;
	private boolean reverseAssociation;

	public AssociationFilter() {
	}

	public String getAssociationName() {
		return associationName;
	}

	public void setAssociationName(String associationName) {
		this.associationName = associationName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getObjectTypeName() {
		return objectTypeName;
	}

	public void setObjectTypeName(String objectTypeName) {
		this.objectTypeName = objectTypeName;
	}

	public String getRunTimeData() {
		return runTimeData;
	}

	public void setRunTimeData(String runTimeData) {
		this.runTimeData = runTimeData;
	}

	public boolean isReverseAssociation() {
		return reverseAssociation;
	}

	public void setReverseAssociation(boolean reverseAssociation) {
		this.reverseAssociation = reverseAssociation;
	}
}
