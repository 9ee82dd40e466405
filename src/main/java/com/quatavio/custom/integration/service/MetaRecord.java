/*
 * Tracks one IntegrationRecord together with its processing state: status, cancel flag, message,
 * date, key and associations. It also edits the record's sections and fields by rebuilding arrays.
 * The constructor derives a key and writes it back to the record, and setRecordId keeps this
 * object's ID and the record's ID in step. addIntegrationField finds or creates a section,
 * replaces or appends the field, then passes the section to addIntegrationSection, which swaps it
 * into the record's section array. copy builds new sections, rows, fields and associations, then
 * applies this object's state to the new MetaRecord.
 */
package com.quatavio.custom.integration.service;

import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.IntegrationField;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationRows;
import com.quatavio.ws.dto.IntegrationSection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.RandomUtils;

public class MetaRecord {

	/**
	 * The constructor stores the caller's reference as given, so section edits made here are
	 * visible to anyone else holding the same IntegrationRecord.
	 */
	private IntegrationRecord integrationRecord;
	private String status;
	/**
	 * Kept apart from the record's own ID; setRecordId updates both, but setIntRecord does not
	 * refresh this field.
	 */
	private Long recordId;
	private String message;
	private Date processDate;
	private boolean isCancelled = false;
	/**
	 * setKey changes only this field, not the key stored on integrationRecord.
	 */
	private String key;
	/**
	 * Null until the first addAssociation call; copyAssociations treats null as having no
	 * associations.
	 */
	private List<Association> associations;

	// Initializing integration objects to NULL so we can check later
	// whether the object was set with real values or not
	private static final IntegrationSection[] INTEGRATION_SECTIONS_NOT_DEFINED = null;
	private static final IntegrationRows[] INTEGRATION_ROWS_NOT_DEFINED = null;
	private static final IntegrationField[] INTEGRATION_FIELDS_NOT_DEFINED = null;
	/**
	 * Per-instance null marker; the comparison in copyAssociations is therefore a plain null test.
	 */
	private List<Association> ASSOCIATIONS_NOT_DEFINED = null;

	public MetaRecord(IntegrationRecord intRecord) {
		integrationRecord = intRecord;
		// We copy the ID since we need to be able to refer back to the original
		// ID of the record.
		recordId = intRecord.getId();
		// Example: ID 42 gives key "42"; a null or -1 ID gets the decimal string of
		// RandomUtils.nextLong() instead.
		if (null == recordId || recordId == -1) {
			key = String.valueOf(RandomUtils.nextLong());
		} else {
			key = String.valueOf(recordId);
		}
		// A non-empty key already on the record overrides both choices above, which is how copy
		// keeps the source's key.
		if (intRecord.getKey() != null && intRecord.getKey().length() > 0) {
			key = intRecord.getKey();
		}
		// Written back so the record carries the same key as this object.
		integrationRecord.setKey(key);
	}

	public IntegrationRecord getIntRecord() {
		return integrationRecord;
	}

	public void setIntRecord(IntegrationRecord intRecord) {
		this.integrationRecord = intRecord;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {

		// Only these two exact, case-sensitive values force the cancel flag on; any other status
		// leaves the flag unchanged, so a cancelled record stays cancelled.
		if ("Failed".equals(status) || "Error".equals(status)) {
			setCancelled(true);
		}

		this.status = status;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
		// Kept in step with the record so the ID it carries matches getRecordId.
		integrationRecord.setId(recordId);
	}

	/**
	 * Set the parent record ID on the QUATAVIO Integration Record.
	 * 
	 * @param parentId
	 *            The parent record's QUATAVIO ID.
	 */
	public void setParentRecordId(Long parentId) {
		// Stored only on the record; this class keeps no parent field of its own.
		integrationRecord.setParentId(parentId);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getProcessDate() {
		return processDate;
	}

	public void setProcessDate(Date processDate) {
		this.processDate = processDate;
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<Association> getAssociations() {
		return associations;
	}

	public void addAssociation(Association association) {
		if (associations == null) {
			associations = new ArrayList<Association>();
		}
		
		associations.add(association);
	}
	
	public void addIntegrationField(String sectionName, String fieldName,
			String value) throws Exception {

		// Throw an exception if we try to add a Field without providing the
		// fieldName
		if (fieldName == null || fieldName.trim().length() == 0) {
			throw new Exception("You must specify a fieldName for section["
					+ sectionName + "]");
		}

		// getIntegrationSection signals a missing section by throwing, so the catch is the create
		// path; the new section is attached only when addIntegrationSection runs below.
		IntegrationSection is;

		// Get the integration section from the record. If it doesn't exist, then
		// create it. Otherwise, add the field to the section
		try {
			is = getIntegrationSection(sectionName);
		} catch (Exception e) {
			is = new IntegrationSection();
			is.setName(sectionName);
		}

		// Create a new list of Integration Field. Here, if the field already
		// exists, we replace it. If not, we add it.
		List<IntegrationField> fieldList = new ArrayList<IntegrationField>();

		IntegrationField[] fields = is.getFields();
		boolean isNewField = true;
		if (fields != null) {
			for (IntegrationField field : fields) {
				// Names match case-insensitively, and a match is rebuilt with the caller's
				// spelling, so "Title" replacing "TITLE" also renames it; every matching entry is
				// replaced and field order is kept.
				if (field.getName().equalsIgnoreCase(fieldName)) {
					fieldList.add(new IntegrationField(fieldName, value));
					isNewField = false;
				} else {
					fieldList.add(field);
				}
			}
		}
		// Appended at the end only when no existing field matched.
		if (isNewField) {
			fieldList.add(new IntegrationField(fieldName, value));
		}

		// Replace integration field
		is.setFields(fieldList
				.toArray(new IntegrationField[fieldList.size()]));

		// Replace integration section
		addIntegrationSection(is);
	}

	/**
	 * A section whose name equals is.getName() exactly is replaced in its slot, otherwise it is
	 * appended. Sections found by addIntegrationField keep their stored name, so they always take
	 * the replace path.
	 */
	public void addIntegrationSection(IntegrationSection is) {
		// get all current sections and add new section if the section was not
		// replaced
		List<IntegrationSection> sectionList = new ArrayList<IntegrationSection>();
		IntegrationSection[] sections = integrationRecord.getSections();
		boolean isNewSection = true;
		if (sections != null && sections.length > 0) {
			for (IntegrationSection section : sections) {
				if (is.getName().equals(section.getName())) {
					sectionList.add(is);
					isNewSection = false;
				} else {
					sectionList.add(section);
				}
			}
		}

		if (isNewSection) {
			sectionList.add(is);
		}

		integrationRecord
				.setSections(sectionList
						.toArray(new IntegrationSection[sectionList.size()]));
	}

	/**
	 * Returns the stored section object itself, so changes to it change the record directly. A
	 * null name throws NullPointerException; a missing name or a null section array throws a
	 * checked Exception.
	 */
	public IntegrationSection getIntegrationSection(String sectionName)
			throws Exception {
		if (sectionName == null) {
			throw new NullPointerException(
					"You have to provide the section you are looking for.");
		}

		IntegrationSection[] sections = integrationRecord.getSections();
		if (sections != null) {
			for (IntegrationSection is : sections) {
				if (sectionName.equalsIgnoreCase(is.getName())) {
					return is;
				}
			}
		}

		throw new Exception("The section name [" + sectionName
				+ "] does not exist for this object.");
	}

	/**
	 * New arrays and field, row and section objects are built, so later edits to either record
	 * leave the other's structure alone; message and processDate are passed by reference, so both
	 * share the same Date object.
	 */
	public MetaRecord copy() {
		IntegrationRecord sourceRecord = getIntRecord();
		IntegrationRecord targetRecord = new IntegrationRecord(
				sourceRecord.getModuleId(), sourceRecord.getObjectTypeId(),
				sourceRecord.getObjectTypeName(), sourceRecord.getGuiId(),
				sourceRecord.getId(), sourceRecord.getProjectId(),
				sourceRecord.getActionName());

		// The key must be copied before the MetaRecord constructor below, so that the constructor
		// keeps the source key instead of deriving a new or random one.
		copyRecordProperties(sourceRecord, targetRecord);
		targetRecord.setSections(copySections(sourceRecord));

		MetaRecord targetMetaRecord = new MetaRecord(targetRecord);
		copyAssociations(targetMetaRecord);
		// Runs after construction so the source's recordId overrides the one read from getId.
		// setStatus comes after setCancelled, so a "Failed" or "Error" status still forces the
		// flag on.
		copyMetaRecordProperties(targetMetaRecord);

		return targetMetaRecord;
	}

	private void copyRecordProperties(IntegrationRecord sourceRecord,
			IntegrationRecord targetRecord) {
		targetRecord.setParentId(sourceRecord.getParentId());
		targetRecord.setObjectPath(sourceRecord.getObjectPath());
		targetRecord.setName(sourceRecord.getName());
		targetRecord.setKey(sourceRecord.getKey());
	}

	private void copyMetaRecordProperties(MetaRecord targetMetaRecord) {
		targetMetaRecord.setRecordId(getRecordId());
		targetMetaRecord.setMessage(getMessage());
		targetMetaRecord.setProcessDate(getProcessDate());
		targetMetaRecord.setCancelled(isCancelled());
		targetMetaRecord.setStatus(getStatus());
	}

	private IntegrationSection[] copySections(IntegrationRecord sourceRecord) {
		// A null source section array yields null, not an empty array; rows and fields follow the
		// same rule.
		IntegrationSection[] targetSections = INTEGRATION_SECTIONS_NOT_DEFINED;

		IntegrationSection[] sourceSections = sourceRecord.getSections();

		if (sourceRecord.getSections() != INTEGRATION_SECTIONS_NOT_DEFINED) {
			targetSections = new IntegrationSection[sourceSections.length];

			int sectionCounter = 0;
			for (IntegrationSection sourceSection : sourceSections) {
				// Rows go in through the constructor and fields through setFields, each copied by
				// the helpers below.
				targetSections[sectionCounter] = new IntegrationSection(
						sourceSection.getType(), sourceSection.getName(),
						copySectionRows(sourceSection));
				targetSections[sectionCounter].setFields(copyFields(sourceSection
						.getFields()));

				sectionCounter++;
			}
		}

		return targetSections;
	}

	private IntegrationRows[] copySectionRows(IntegrationSection sourceSection) {
		IntegrationRows[] targetSectionRows = INTEGRATION_ROWS_NOT_DEFINED;

		IntegrationRows[] sourceSectionRows = sourceSection.getRows();

		if (sourceSectionRows != INTEGRATION_ROWS_NOT_DEFINED) {
			targetSectionRows = new IntegrationRows[sourceSectionRows.length];

			int rowCounter = 0;
			for (IntegrationRows sourceSectionRow : sourceSectionRows) {
				targetSectionRows[rowCounter] = new IntegrationRows(
						sourceSectionRow.getRowIndex(),
						sourceSectionRow.getRecordId(),
						sourceSectionRow.getAction(),
						copyFields(sourceSectionRow.getFields()));

				rowCounter++;
			}
		}

		return targetSectionRows;
	}

	private IntegrationField[] copyFields(IntegrationField[] sourceFields) {
		IntegrationField[] targetFields = INTEGRATION_FIELDS_NOT_DEFINED;

		int fieldCounter = 0;

		if (sourceFields != INTEGRATION_FIELDS_NOT_DEFINED) {
			targetFields = new IntegrationField[sourceFields.length];

			for (IntegrationField sourceField : sourceFields) {
				targetFields[fieldCounter] = new IntegrationField(
						sourceField.getName(), sourceField.getValue());

				fieldCounter++;
			}
		}

		return targetFields;
	}

	private void copyAssociations(MetaRecord targetMetaRecord) {
		// With no source associations the target's list also stays null.
		if (associations == ASSOCIATIONS_NOT_DEFINED) {
			return;
		}

		// Each association is rebuilt setter by setter and added through addAssociation, so the
		// target gets its own list and objects.
		for (Association sourceAssociation : associations) {
			Association targetAssociation = new Association();
			targetAssociation.setRecordId(sourceAssociation
					.getRecordId());
			targetAssociation
					.setAssociatedModuleId(sourceAssociation
							.getAssociatedModuleId());
			targetAssociation
					.setAssociatedObjectTypeId(sourceAssociation
							.getAssociatedObjectTypeId());
			targetAssociation.setAssociatedRecordId(sourceAssociation.getAssociatedRecordId());
			targetAssociation
					.setAssociatedRecordName(sourceAssociation
							.getAssociatedRecordName());
			targetAssociation.setAssociationName(sourceAssociation
					.getAssociationName());
			targetAssociation.setReverseAssociationName(sourceAssociation
					.getReverseAssociationName());
			targetAssociation.setInverseAssociationName(sourceAssociation
					.getInverseAssociationName());
			targetAssociation.setSourceModuleId(sourceAssociation
					.getSourceModuleId());
			targetAssociation
					.setSourceObjectTypeId(sourceAssociation
							.getSourceObjectTypeId());
			targetMetaRecord.addAssociation(targetAssociation);
		}
	}

}
