/*
 * Builds a MetaRecord whose IntegrationRecord holds two sections. Each section has two rows of two
 * fields plus two fields of its own. The MetaRecord also gets two associations. The test copies it
 * and checks each value read back from the copy. The expected values are rebuilt from loop
 * counters that mirror the naming used in createSourceMetaRecord. The nested loops therefore also
 * check that the copy keeps the order of sections, rows, fields and associations.
 */
package com.quatavio.custom.integration.service;

import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.IntegrationField;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationRows;
import com.quatavio.ws.dto.IntegrationSection;

import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

public class MetricRecordTest extends TestCase{

	/**
	 * Test that the copy of MetaRecord works as expected.
	 */
	public void testCopy(){
	
		// One millisecond value is used both to set and to check the process date, so the two Date
		// objects compare equal.
		long processDateMil = System.currentTimeMillis();
		MetaRecord sourceMetaRecord = createSourceMetaRecord(processDateMil);
		MetaRecord targetMetaRecord = sourceMetaRecord.copy();
		// The key expected is "4", the same as the record id set on the MetaRecord and the id of
		// the IntegrationRecord.
		assertEquals("The copied key is incorrect.", "4", targetMetaRecord.getKey());
		assertEquals("The copied record id is incorrect.", new Long(4), targetMetaRecord.getRecordId());
		assertEquals("The copied message is incorrect.", "TestMessage", targetMetaRecord.getMessage());
		assertEquals("The copied process date is incorrect.", new Date(processDateMil), targetMetaRecord.getProcessDate());
		assertEquals("The copied status is incorrect.", "SomeStatus", targetMetaRecord.getStatus());
		assertFalse("Canceled property is incorrect.", targetMetaRecord.isCancelled());
		
		List<Association> targetAssociations = targetMetaRecord.getAssociations();
		assertTrue("There should be 2 associations." , targetAssociations.size() == 2);
		int assocCounter = 1;
		for(Association targetAssociation : targetAssociations){
			// The source values are multiples of the counter. Association 1 uses 1111 and 11111,
			// and association 2 uses 2222 and 22222, so 1111 * assocCounter matches both.
			assertEquals("The copied Association Record Id is incorrect." ,1111 * assocCounter, targetAssociation.getRecordId());
			assertEquals("The copied Association Module Id is incorrect.", 11111 * assocCounter, targetAssociation.getAssociatedModuleId());
			assertEquals("The copied Association ObjectTypeId is incorrect.", 111111 * assocCounter, targetAssociation.getAssociatedObjectTypeId());
			assertEquals("The copied Associated Record Id is incorrect.", 1111111 * assocCounter, targetAssociation.getAssociatedRecordId());
			assertEquals("The copied Association Name is incorrect.", "AssocName" + assocCounter, targetAssociation.getAssociationName());
			assertEquals("The copied Associated Record Name is incorrect.", "AssocRecordName" + assocCounter, targetAssociation.getAssociatedRecordName());
			assertEquals("The copied Reversve Association Name is incorrect.","ReverseAssocName" + assocCounter, targetAssociation.getReverseAssociationName());
			assertEquals("The copied Associated Record Name is incorrect.", "InverseAssocName" + assocCounter, targetAssociation.getInverseAssociationName());
			assertEquals("The copied Source Module Id is incorrect.", 11111111 * assocCounter, targetAssociation.getSourceModuleId());
			assertEquals("The copied Source ObjectTypeId is incorrect.", 111111111 * assocCounter, targetAssociation.getSourceObjectTypeId());
			assocCounter++;
		}
		
		IntegrationRecord targetRecord = targetMetaRecord.getIntRecord();
		assertEquals("The copied IntegrationRecord Key is incorrect", "4", targetRecord.getKey());
		// These expectations follow the IntegrationRecord constructor arguments in
		// createSourceMetaRecord (1, 2, "SomeBO", 3, 4, 5, "SomeAction"). They are read back as
		// module id 1, object type id 2, object type name "SomeBO", gui id 3, id 4, project id 5
		// and action name "SomeAction". Parent id 6 and the object path come from setters.
		assertEquals("The copied IntegrationRecord Parent Id is incorrect", 6L, targetRecord.getParentId());
		assertEquals("The copied IntegrationRecord Object Path is incorrect", "SomePath", targetRecord.getObjectPath());
		assertEquals("The copied IntegrationRecord Module Id is incorrect", 1, targetRecord.getModuleId());
		assertEquals("The copied IntegrationRecord ObjectTypeId is incorrect", 2l, targetRecord.getObjectTypeId());
		assertEquals("The copied IntegrationRecord ObjectTypeName is incorrect", "SomeBO", targetRecord.getObjectTypeName());
		assertEquals("The copied IntegrationRecord Gui Id is incorrect", 3L, targetRecord.getGuiId());
		assertEquals("The copied IntegrationRecord Record Id is incorrect", 4L, targetRecord.getId());
		assertEquals("The copied IntegrationRecord Project Id is incorrect", 5L, targetRecord.getProjectId());
		assertEquals("The copied IntegrationRecord Action Name is incorrect", "SomeAction", targetRecord.getActionName());
		
		IntegrationSection[] targetSections = targetRecord.getSections();
		assertTrue("There should be 2 sections", targetSections.length == 2); 
		int sectionCounter = 1;
		for(IntegrationSection targetSection : targetSections){
			// Both sections share the type "SomeType", so only the name tells them apart in order.
			assertEquals("The copied IntegrationSection Type is incorrect", "SomeType", targetSection.getType());
			assertEquals("The copied IntegrationSection Name is incorrect", "Section" + sectionCounter, targetSection.getName());
			IntegrationRows[] targetSectionRows = targetSection.getRows();
			assertTrue("There should be 2 section rows", targetSectionRows.length == 2);
			int rowCounter = 1;
			// Only the fields of each row are checked here. The other row constructor values, such
			// as 11 and "SomeAction11", are not asserted.
			for(IntegrationRows targetSectionRow : targetSectionRows){
				IntegrationField[] targetSectionRowFields = targetSectionRow.getFields();
				assertTrue("There should be 2 section row fields", targetSectionRowFields.length == 2);
				int rowFieldCounter = 1;
				for(IntegrationField targetSectionRowField : targetSectionRowFields){
					assertEquals("The copied IntegrationField Name is incorrect.", "Field" + rowFieldCounter, targetSectionRowField.getName());
					// The expected value is built from all three counters. Section 2, row 1, field
					// 2 gives "ifSec" + 2 + "Row" + 1 + "_" + 2, which is "ifSec2Row1_2" and
					// matches the source field with that name.
					assertEquals("The copied IntegrationField Value is incorrect.", "ifSec" + sectionCounter + "Row" + rowCounter + "_" + rowFieldCounter, targetSectionRowField.getValue());
					rowFieldCounter++;
				}
				rowCounter++;
			}
			// Section-level fields are set apart from the rows through setFields, so they are
			// checked separately. Their values leave out the row part, as in "ifSec1_2".
			IntegrationField[] targetSectionFields = targetSection.getFields();
			assertTrue("There should be 2 section fields", targetSectionFields.length == 2);
			int sectionFieldCounter = 1;
			for(IntegrationField targetSectionField : targetSectionFields){
				assertEquals("The copied IntegrationField Name is incorrect.", "Field" + sectionFieldCounter, targetSectionField.getName());
				// Field names repeat as Field1 and Field2 in every row and section, so only the
				// value shows which source field was copied.
				assertEquals("The copied IntegrationField Value is incorrect.", "ifSec" + sectionCounter + "_" + sectionFieldCounter, targetSectionField.getValue());
				sectionFieldCounter++;
			}
			sectionCounter++;
		}
	}
	
	/**
	 * Builds the fixture from the innermost level out: fields, then rows, then sections, then the
	 * record. Each field's value is the name of the local variable that holds it, which the
	 * assertions in testCopy rebuild.
	 */
	private MetaRecord createSourceMetaRecord(long processDateMil){
		
		IntegrationField ifSec1Row1_1 = new IntegrationField("Field1", "ifSec1Row1_1");
		IntegrationField ifSec1Row1_2 = new IntegrationField("Field2", "ifSec1Row1_2");
		IntegrationField ifSec1Row2_1 = new IntegrationField("Field1", "ifSec1Row2_1");
		IntegrationField ifSec1Row2_2 = new IntegrationField("Field2", "ifSec1Row2_2");
		
		IntegrationField ifSec1_1 = new IntegrationField("Field1", "ifSec1_1");
		IntegrationField ifSec1_2 = new IntegrationField("Field2", "ifSec1_2");
		
		IntegrationField ifSec2Row1_1 = new IntegrationField("Field1", "ifSec2Row1_1");
		IntegrationField ifSec2Row1_2 = new IntegrationField("Field2", "ifSec2Row1_2");
		IntegrationField ifSec2Row2_1 = new IntegrationField("Field1", "ifSec2Row2_1");
		IntegrationField ifSec2Row2_2 = new IntegrationField("Field2", "ifSec2Row2_2");
		
		IntegrationField ifSec2_1 = new IntegrationField("Field1", "ifSec2_1");
		IntegrationField ifSec2_2 = new IntegrationField("Field2", "ifSec2_2");
		
		IntegrationField[] irsSec1Row1Fields = { ifSec1Row1_1, ifSec1Row1_2 };
		// The first two constructor arguments encode position. Row 2 of section 1 gets 2 and 12,
		// and row 1 of section 2 gets 1 and 21.
		IntegrationRows irsSec1Row1 = new IntegrationRows(1, 11, "SomeAction11", irsSec1Row1Fields);
		IntegrationField[] irsSec1Row2Fields = { ifSec1Row2_1, ifSec1Row2_2 };
		IntegrationRows irsSec1Row2 = new IntegrationRows(2, 12, "SomeAction12", irsSec1Row2Fields);
		IntegrationField[] irsSec2Row1Fields = { ifSec2Row1_1, ifSec2Row1_2 };
		IntegrationRows irsSec2Row1 = new IntegrationRows(1, 21, "SomeAction21", irsSec2Row1Fields);
		IntegrationField[] irsSec2Row2Fields = { ifSec2Row2_1, ifSec2Row2_2 };
		IntegrationRows irsSec2Row2 = new IntegrationRows(2, 22, "SomeAction22", irsSec2Row2Fields);
		
		IntegrationField[] is1Fields = {ifSec1_1, ifSec1_2};
		IntegrationField[] is2Fields = {ifSec2_1, ifSec2_2};
		
		IntegrationRows[] irsSec1Rows = {irsSec1Row1, irsSec1Row2};
		IntegrationSection is1 = new IntegrationSection("SomeType", "Section1", irsSec1Rows);
		is1.setFields(is1Fields);
		
		IntegrationRows[] irsSec2Rows = {irsSec2Row1, irsSec2Row2};
		IntegrationSection is2 = new IntegrationSection("SomeType", "Section2", irsSec2Rows);
		is2.setFields(is2Fields);
		
		// The id 4 given here matches the record id set on the MetaRecord below and the key "4"
		// expected on both.
		IntegrationRecord sourceRecord = new IntegrationRecord(1, 2, "SomeBO", 3, 4, 5, "SomeAction");
		IntegrationSection[] sourceRecordSections = {is1, is2};
		sourceRecord.setSections(sourceRecordSections);
		sourceRecord.setParentId(6l);
		sourceRecord.setObjectPath("SomePath");
		
		Association sourceAssociation1 = new Association();
		sourceAssociation1.setRecordId(1111);
		sourceAssociation1.setAssociatedModuleId(11111);
		sourceAssociation1.setAssociatedObjectTypeId(111111);
		sourceAssociation1.setAssociatedRecordId(1111111);
		sourceAssociation1.setAssociationName("AssocName1");
		sourceAssociation1.setAssociatedRecordName("AssocRecordName1");
		sourceAssociation1.setReverseAssociationName("ReverseAssocName1");
		sourceAssociation1.setInverseAssociationName("InverseAssocName1");
		sourceAssociation1.setSourceModuleId(11111111);
		sourceAssociation1.setSourceObjectTypeId(111111111);

		Association sourceAssociation2 = new Association();
		sourceAssociation2.setRecordId(2222);
		sourceAssociation2.setAssociatedModuleId(22222);
		sourceAssociation2.setAssociatedObjectTypeId(222222);
		sourceAssociation2.setAssociatedRecordId(2222222);
		sourceAssociation2.setAssociationName("AssocName2");
		sourceAssociation2.setAssociatedRecordName("AssocRecordName2");
		sourceAssociation2.setReverseAssociationName("ReverseAssocName2");
		sourceAssociation2.setInverseAssociationName("InverseAssocName2");
		sourceAssociation2.setSourceModuleId(22222222);
		sourceAssociation2.setSourceObjectTypeId(222222222);
			
		// The associations are added one by one in order. testCopy depends on that order when it
		// multiplies by assocCounter.
		MetaRecord sourceMetaRecord = new MetaRecord(sourceRecord);
		sourceMetaRecord.addAssociation(sourceAssociation1);
		sourceMetaRecord.addAssociation(sourceAssociation2);
		sourceMetaRecord.setRecordId(4L);
		sourceMetaRecord.setMessage("TestMessage");
		sourceMetaRecord.setProcessDate(new Date(processDateMil));
		sourceMetaRecord.setStatus("SomeStatus");
		sourceMetaRecord.setCancelled(false);
		
		return sourceMetaRecord;
	}

}
