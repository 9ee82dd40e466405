// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class Association {
	private long recordId;
	private long associatedRecordId;
	private String associationName;
	private String reverseAssociationName;
	private String inverseAssociationName;
	private String associatedRecordName;
	private int associatedModuleId;
	private long associatedObjectTypeId;
	private int sourceModuleId;
	private long sourceObjectTypeId;
	private String objectTypeName;

	public Association() {
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public long getAssociatedRecordId() {
		return associatedRecordId;
	}

	public void setAssociatedRecordId(long associatedRecordId) {
		this.associatedRecordId = associatedRecordId;
	}

	public String getAssociationName() {
		return associationName;
	}

	public void setAssociationName(String associationName) {
		this.associationName = associationName;
	}

	public String getReverseAssociationName() {
		return reverseAssociationName;
	}

	public void setReverseAssociationName(String reverseAssociationName) {
		this.reverseAssociationName = reverseAssociationName;
	}

	public String getInverseAssociationName() {
		return inverseAssociationName;
	}

	public void setInverseAssociationName(String inverseAssociationName) {
		this.inverseAssociationName = inverseAssociationName;
	}

	public String getAssociatedRecordName() {
		return associatedRecordName;
	}

	public void setAssociatedRecordName(String associatedRecordName) {
		this.associatedRecordName = associatedRecordName;
	}

	public int getAssociatedModuleId() {
		return associatedModuleId;
	}

	public void setAssociatedModuleId(int associatedModuleId) {
		this.associatedModuleId = associatedModuleId;
	}

	public long getAssociatedObjectTypeId() {
		return associatedObjectTypeId;
	}

	public void setAssociatedObjectTypeId(long associatedObjectTypeId) {
		this.associatedObjectTypeId = associatedObjectTypeId;
	}

	public int getSourceModuleId() {
		return sourceModuleId;
	}

	public void setSourceModuleId(int sourceModuleId) {
		this.sourceModuleId = sourceModuleId;
	}

	public long getSourceObjectTypeId() {
		return sourceObjectTypeId;
	}

	public void setSourceObjectTypeId(long sourceObjectTypeId) {
		this.sourceObjectTypeId = sourceObjectTypeId;
	}

	public String getObjectTypeName() {
		return objectTypeName;
	}

	public void setObjectTypeName(String objectTypeName) {
		this.objectTypeName = objectTypeName;
	}
}
