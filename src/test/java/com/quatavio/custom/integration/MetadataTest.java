/*
 * Unit tests for the two static helpers on Metadata, in the JUnit 3 style. The first parses a
 * nested form hierarchy from JSON and checks the ordered list of parent names that getParents
 * writes into a list the caller supplies. The second builds a GUI object tree of tabs, sections
 * and fields, plus EasyMock stubs for the database and the web-service client. It switches them to
 * replay, calls getFieldMetadata, and compares the JSON for each column with objects built by
 * hand. Every expectation must be recorded before replay and before the call under test.
 */
package com.quatavio.custom.integration;

import com.quatavio.custom.integration.db.Database;
import com.quatavio.ws.dto.gui.Field;
import com.quatavio.ws.dto.gui.GUI;
import com.quatavio.ws.dto.gui.Section;
import com.quatavio.ws.dto.gui.Tab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.TestCase;

import org.apache.wink.json4j.JSONObject;
import org.easymock.EasyMock;

/**
 * JUnit 3 runs each public method whose name starts with "test" through reflection. There is no
 * setUp, so each test builds all of its own fixtures.
 */
public class MetadataTest extends TestCase{

	public void testGetParents() throws Exception{
		// getParents returns nothing the test uses; its result is read back from this list after
		// the call, so the list must start empty for the assertion to match.
		List<String> parentList = new ArrayList<String>();
		// Each node has a "form" object and a "childrenForms" array. The root node,
		// triOrganization, is the only one with hierarchicalRoot true. triMyCompany occurs at
		// several depths: inside itself, under triProposedCompany, under triOrganizationCategory
		// and straight under the root.
		String testHierarchy = "{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002442,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triExternalCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002442,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triExternalCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002441,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDivision\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002441,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDivision\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002444,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triProposedCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002445,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triWorkGroup\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002445,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triWorkGroup\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002442,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triExternalCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002442,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triExternalCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002441,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDivision\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002440,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDepartment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002441,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triDivision\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002443,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triMyCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002444,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triProposedCompany\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10002445,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triWorkGroup\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002445,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triWorkGroup\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[],\"form\":{\"id\":10003462,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triOrganizationCategory\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10020961,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triAgency\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10020961,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triAgency\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10020960,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triGovernment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10003462,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triOrganizationCategory\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false},{\"childrenForms\":[{\"childrenForms\":[{\"childrenForms\":[],\"form\":{\"id\":10020961,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triAgency\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10020961,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triAgency\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10020960,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triGovernment\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":false}],\"form\":{\"id\":10002365,\"moduleId\":10,\"moduleName\":\"Organization\",\"name\":\"triOrganization\",\"boId\":103804,\"boName\":\"Organization\"},\"hierarchicalRoot\":true}";
		// The JSON4J constructor parses the whole string up front; malformed text would throw here
		// and fail the test with an error rather than an assertion failure.
		JSONObject testHierarchyJSON = new JSONObject(testHierarchy);
		String formName = "triMyCompany";
		// The root's name is passed separately, and the expected list below does not contain it.
		String rootFormName = "triOrganization";
		Metadata.getParents(parentList, testHierarchyJSON, rootFormName, formName);	//runs the method
		List<String> correctParentList = new ArrayList<String>();
		correctParentList.add("Organization");
		correctParentList.add("triMyCompany");
		correctParentList.add("triProposedCompany");
		correctParentList.add("triOrganizationCategory");
		// The assertion fixes both contents and order: "Organization" first, then triMyCompany,
		// triProposedCompany and triOrganizationCategory. List equality is element by element, so
		// a reordered result would fail.
		assertEquals("Parent list does not match correct results.", correctParentList, parentList);	//compares the results with the correct results
	}
	
	/**
	 * Test of getFieldMetadata with mocks for the Database and the web service GUI call.
	 * Two attributes are requested from the database: one is in the GUI, the other is a
	 * locator that is not in the GUI. The remaining columns cover staging, smart section,
	 * format and UOM auxiliary columns.
	 */
	public void testGetFieldMetadata() throws Exception {
		// The array order matters: index i of this array is paired with attrData.get(i) when the
		// mocks are recorded, and the final loop walks the result in this order. Only the first
		// two entries have attribute rows; the other six are expected to be described without any
		// database lookup.
		String[] fieldColumnNames = {"FIELD-IN-GUI-DB", "FIELD-NOT-IN-GUI-DB", "DC_PATH", "TRIC_TEST", "DC_CID", "TRIDATEDA_F", "TRIUOMUO_UOM", "TRIUOMUO_UOMTYP"};
		String moduleName = "testModule";
		String boName = "testBO";
		// A long id. The getGUI expectation below pairs it with -1L, and both must be equal to
		// what getFieldMetadata passes.
		Long guiId = 11111l;
		
		// Each row holds name, type, size, locator flag, required flag, root class id, root class
		// and list id, in that index order. The comments on the rows below label the positions.
		ArrayList<String[]> attrData=new ArrayList<String[]>();	//correct data from database
		String[] attrArray1 = new String[8];	//part of gui
		attrArray1[0]="Field-in-gui";
		attrArray1[1]="Text";
		attrArray1[2]="100";	//size
		attrArray1[3]="0";	//<--not locator
		attrArray1[4]="0";	//required
		attrArray1[5]="123";	//rootclassid
		attrArray1[6]="Class1";	//root class
		attrArray1[7]="321";	//list id
		attrData.add(attrArray1);
		String[] attrArray2 = new String[8];		//not part of gui and is locator.
		attrArray2[0]="Field-not-in-gui";
		attrArray2[1]="Text";
		attrArray2[2]="200";	//size
		attrArray2[3]="1";	//<--LOCATOR
		attrArray2[4]="1";	//required
		// The empty strings here reappear unchanged as rootClassId, rootClass and listId in the
		// expected JSON for this field.
		attrArray2[5]="";	//rootclassid
		attrArray2[6]="";	//root class
		attrArray2[7]="";	//list id
		attrData.add(attrArray2);
		
		String sectionLabel = "Section";
		String tabLabel = "Tab";
		String[] guiFieldNames = {"Field-in-gui"}; 	//field in gui
		String[] guiFieldTypes = {"Text"}; 
		String[] guiFieldLabels = {"Label1"};
		// The GUI marks this field required even though its database row says "0". The expected
		// JSON takes the GUI's boolean, so the GUI value wins for fields that appear in it.
		boolean[] guiFieldRequired = {true};
		String[] guiFieldRootClassifications = {"Class1"};
		long[] guiFieldRootClassificationIds = {123l};
		long[] guiFieldListIds = {321l};
		
		// One Field is built per GUI name; the parallel arrays above must all have the same length
		// or this loop would index past the end of a shorter one.
		Field[] fields = new Field[guiFieldNames.length];	//field
		for(int x=0; x<guiFieldNames.length; x++){
			fields[x] = new Field();
			fields[x].setName(guiFieldNames[x]);		//sets name
			fields[x].setType(guiFieldTypes[x]);		//sets type
			fields[x].setLabel(guiFieldLabels[x]);		//sets label
			fields[x].setRequired(guiFieldRequired[x]);
			fields[x].setRootClassification(guiFieldRootClassifications[x]);
			fields[x].setRootClassificationId(guiFieldRootClassificationIds[x]);
			fields[x].setListId(guiFieldListIds[x]);
		}

		Section[] sections = new Section[1];	//section
		sections[0] = new Section();
		sections[0].setFields(fields);
		sections[0].setLabel(sectionLabel);
		// The label values set here are what the expected JSON expects back as sectionLabel and
		// tabLabel for the field found in the GUI.
		sections[0].setType("FORM SECTION");
		
		Tab[] tabs = new Tab[1];	//tab
		tabs[0] = new Tab();
		tabs[0].setSections(sections);
		tabs[0].setLabel(tabLabel);
		
		GUI gui = new GUI();	//gui
		gui.setTabs(tabs);
		
		// Row layout: index 1 column, 2 table, 3 object name, 4 module. Index 0 is left empty, and
		// the expected JSON copies only indexes 1 to 3.
		ArrayList<String[]> locData = new ArrayList<String[]>();
		String[] locArr = new String[5];
		locArr[0]="";
		locArr[1]="locColumn";	//location columnName
		locArr[2]="locTable";	//location table name
		locArr[3]="locBO";		//location BO name
		locArr[4]="locModule";	//location module name
		locData.add(locArr);	//there is only one location for one attribute.
		
		//make the expectations
		//create the mock for database
		Database mockDatabase = EasyMock.createMockBuilder(Database.class)
				.addMockedMethod("getMetadata")
				.addMockedMethod("getLocatorFieldMetadata")
				.addMockedMethod("getFieldNameFromColumnName")
				.createMock();
		
		// isA matches any field name, but same() matches by reference, so the boName instance
		// passed in must reach the mock unchanged. With no times() given, EasyMock allows exactly
		// one call, which fits the single locator row in attrData.
		EasyMock.expect(mockDatabase.getLocatorFieldMetadata(
				EasyMock.isA(String.class),
				EasyMock.same(boName))).andReturn(locData); 	//returns the locator data for any field of the BO
		
		
		// Records one getMetadata and one getFieldNameFromColumnName expectation per attribute
		// row, so these two mocked methods are set up only for the first two column names.
		for(int i=0; i<attrData.size(); i++){
			ArrayList<String[]> metaList = new ArrayList<String[]>();
			metaList.add(attrData.get(i));
			
			// Each call returns a fresh one-row list holding that attribute's data. same() again
			// requires the exact String instances, here the attribute name taken from attrData.
			EasyMock.expect(mockDatabase.getMetadata(
					EasyMock.same(attrData.get(i)[0]),
					EasyMock.same(moduleName),
					EasyMock.same(boName))).andReturn(metaList); 	//returns attribute data
			
			ArrayList<String> fieldList = new ArrayList<String>();		//field names from column names.
			fieldList.add(attrData.get(i)[0]);
			// The lookup from column name to field name returns the attribute's own name, which
			// ties column 0 to "Field-in-gui" and column 1 to "Field-not-in-gui". No expectation
			// exists for the last six columns, so a call for any of them on this strict mock would
			// throw an AssertionError.
			EasyMock.expect(mockDatabase.getFieldNameFromColumnName(
					EasyMock.same(boName),
					EasyMock.same(moduleName),
					EasyMock.same(fieldColumnNames[i]))).andReturn(fieldList).once(); 	
		}

		//create the mock for QuatavioWS 
		QuatavioWSMock mockClient = EasyMock.createMockBuilder(QuatavioWSMock.class)
				.addMockedMethod("getGUI")
				.createMock();
		
		// Plain arguments are matched by equality. The call must use guiId and -1L, or the mock
		// throws instead of returning the built GUI.
		EasyMock.expect(mockClient.getGUI(guiId, -1L)).andReturn(gui); 	//returns the gui object
		
		//replay methods.
		EasyMock.replay(mockDatabase);
		EasyMock.replay(mockClient);
		// The result maps each database column name to one JSON description; the keys used below
		// are the entries of fieldColumnNames.
		HashMap<String, JSONObject> result = Metadata.getFieldMetadata(mockClient, mockDatabase, moduleName, boName, fieldColumnNames, guiId);
		//expected results
		HashMap<String, JSONObject> correct = new HashMap<String, JSONObject>();
		// Expected entry for the field found in the GUI: name, label, type, section and tab come
		// from the GUI, and size, locator flag and class data come from the database row.
		JSONObject correct1 = new JSONObject();
		correct1.put("rootClassId", attrArray1[5]);
		// Gives "false" for the flag "0"; only the exact string "1" counts as a locator.
		correct1.put("locator", attrArray1[3].equals("1")?"true":"false");
		correct1.put("rootClass", attrArray1[6]);
		correct1.put("listId", attrArray1[7]);
		correct1.put("sectionLabel", sectionLabel);
		correct1.put("name", guiFieldNames[0]);
		correct1.put("label", guiFieldLabels[0]);
		correct1.put("dbColumnName", fieldColumnNames[0]);
		correct1.put("type", guiFieldTypes[0]);
		// This puts the boolean value itself, unlike the "true"/"false" strings used for required
		// in every other expected entry.
		correct1.put("required", guiFieldRequired[0]);
		correct1.put("tabLabel", tabLabel);
		correct1.put("size", attrArray1[2]);
		// A non-locator field is expected to have stagingKey "false" and no loc* keys at all.
		correct1.put("stagingKey", "false");
		correct.put(fieldColumnNames[0], correct1);
		
		// Expected entry for the locator that is absent from the GUI: fields that only the GUI can
		// supply fall back to "NA", and the rest come from the database row.
		JSONObject correct2 = new JSONObject();
		correct2.put("rootClassId", attrArray2[5]);
		correct2.put("locator", attrArray2[3].equals("1")?"true":"false");
		correct2.put("rootClass", attrArray2[6]);
		correct2.put("listId", attrArray2[7]);
		correct2.put("sectionLabel", "NA");
		correct2.put("name", attrArray2[0]);
		correct2.put("label", "NA");
		correct2.put("dbColumnName", fieldColumnNames[1]);
		correct2.put("type", attrArray2[1]);
		// Taken from the database required flag "1", as a string, because there is no GUI field to
		// supply a boolean.
		correct2.put("required", "true");
		correct2.put("tabLabel", "NA");
		correct2.put("size", attrArray2[2]);
		// These three keys appear only for the locator, filled from the single row returned by
		// getLocatorFieldMetadata.
		correct2.put("locColumnName", locArr[1]);	//location columnName
		correct2.put("locTableName", locArr[2]);	//location table name
		correct2.put("locObjName", locArr[3]);		//location BO name
		// The locator is the only column expected to have stagingKey "true".
		correct2.put("stagingKey", "true");	
		correct.put(fieldColumnNames[1], correct2);

		// DC_PATH is expected with a fixed label and required "true". The other staging column,
		// DC_CID, is expected with its own name as label and required "false".
		JSONObject correct3 = new JSONObject();
		correct3.put("rootClassId", ""); 
		correct3.put("locator", "false");
		correct3.put("rootClass", "");
		correct3.put("listId", "");
		correct3.put("sectionLabel", "NA");
		correct3.put("name", "DC_PATH");
		correct3.put("label", "Parent Hierarchy Path");
		correct3.put("dbColumnName", fieldColumnNames[2]);
		correct3.put("type", "DataConnect Staging Column");
		correct3.put("required", "true");
		correct3.put("tabLabel", "NA");
		correct3.put("size", "");
		correct3.put("stagingKey", "false");
		correct.put(fieldColumnNames[2], correct3);
		
		// TRIC_TEST is expected as a "Smart Section" entry whose name and label both equal the
		// column name, with empty size and class data.
		JSONObject correct4 = new JSONObject();
		correct4.put("rootClassId", ""); 
		correct4.put("locator", "false");
		correct4.put("rootClass", "");
		correct4.put("listId", "");
		correct4.put("sectionLabel", "NA");
		correct4.put("name", fieldColumnNames[3]);
		correct4.put("label", fieldColumnNames[3]);
		correct4.put("dbColumnName", fieldColumnNames[3]);
		correct4.put("type", "Smart Section");
		correct4.put("required", "false");
		correct4.put("tabLabel", "NA");
		correct4.put("size", "");
		correct4.put("stagingKey", "false");
		correct.put(fieldColumnNames[3], correct4);
		
		// Expected description for DC_CID; it shares the staging type with DC_PATH but none of its
		// special label or required value.
		JSONObject correct5 = new JSONObject();
		correct5.put("rootClassId", ""); 
		correct5.put("locator", "false");
		correct5.put("rootClass", "");
		correct5.put("listId", "");
		correct5.put("sectionLabel", "NA");
		correct5.put("name", fieldColumnNames[4]);
		correct5.put("label", fieldColumnNames[4]);
		correct5.put("dbColumnName", fieldColumnNames[4]);
		correct5.put("type", "DataConnect Staging Column");
		correct5.put("required", "false");
		correct5.put("tabLabel", "NA");
		correct5.put("size", "");
		correct5.put("stagingKey", "false");
		correct.put(fieldColumnNames[4], correct5);
		
		// TRIDATEDA_F is expected as a format column, built the same way as the other entries with
		// no attribute row.
		JSONObject correct6 = new JSONObject();
		correct6.put("rootClassId", ""); 
		correct6.put("locator", "false");
		correct6.put("rootClass", "");
		correct6.put("listId", "");
		correct6.put("sectionLabel", "NA");
		correct6.put("name", fieldColumnNames[5]);
		correct6.put("label", fieldColumnNames[5]);
		correct6.put("dbColumnName", fieldColumnNames[5]);
		correct6.put("type", "DataConnect Format Column");
		correct6.put("required", "false");
		correct6.put("tabLabel", "NA");
		correct6.put("size", "");
		correct6.put("stagingKey", "false");
		correct.put(fieldColumnNames[5], correct6);
		
		// Both TRIUOMUO_ columns are expected as UOM auxiliary columns with identical content
		// except name, label and dbColumnName.
		JSONObject correct7 = new JSONObject();
		correct7.put("rootClassId", ""); 
		correct7.put("locator", "false");
		correct7.put("rootClass", "");
		correct7.put("listId", "");
		correct7.put("sectionLabel", "NA");
		correct7.put("name", fieldColumnNames[6]);
		correct7.put("label", fieldColumnNames[6]);
		correct7.put("dbColumnName", fieldColumnNames[6]);
		correct7.put("type", "UOM Auxiliary Column");
		correct7.put("required", "false");
		correct7.put("tabLabel", "NA");
		correct7.put("size", "");
		correct7.put("stagingKey", "false");
		correct.put(fieldColumnNames[6], correct7);
		
		JSONObject correct8 = new JSONObject();
		correct8.put("rootClassId", ""); 
		correct8.put("locator", "false");
		correct8.put("rootClass", "");
		correct8.put("listId", "");
		correct8.put("sectionLabel", "NA");
		correct8.put("name", fieldColumnNames[7]);
		correct8.put("label", fieldColumnNames[7]);
		correct8.put("dbColumnName", fieldColumnNames[7]);
		correct8.put("type", "UOM Auxiliary Column");
		correct8.put("required", "false");
		correct8.put("tabLabel", "NA");
		correct8.put("size", "");
		correct8.put("stagingKey", "false");
		correct.put(fieldColumnNames[7], correct8);
		//check all values
		for(int i=0; i<result.size(); i++){		//checks all results to correct
			JSONObject res = result.get(fieldColumnNames[i]);
			JSONObject cor = correct.get(fieldColumnNames[i]);
			// The message prints both JSON strings so a mismatch shows every key and value side by
			// side. equals compares the two objects' keys and values, not their key order.
			assertTrue(String.format("JSON returned did not match correct results.\nResult json: %s\nCorrect json: %s", res.toString(), cor.toString()),
			res.equals(cor));	//compares the results
		}
	}
}
