/*
 * Unit tests for DataLoadIntegration helpers that fill per-record field arrays, read field
 * metadata, query the data-load set, export records and fill global workbook sheets. setUp gives
 * each test a fresh instance. Tests that reach the web service build a partial EasyMock of
 * QuatavioWSMock with one method mocked and record a single expected call. They then replay the
 * mock and assign it to the instance's client field before calling the method under test. The
 * shared arrays are sized from numRecords and numFields when the test object is built, so each
 * test sees one record with one field.
 */
package com.quatavio.custom.integration;

import static org.easymock.EasyMock.aryEq;
import static org.easymock.EasyMock.createMockBuilder;
import static org.easymock.EasyMock.eq;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.isNull;
import static org.easymock.EasyMock.notNull;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.same;

import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.io.DataMap.DataColumn;
import com.quatavio.ws.dto.AssociationFilter;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.FieldSortOrder;
import com.quatavio.ws.dto.Filter;
import com.quatavio.ws.dto.ListItem;
import com.quatavio.ws.dto.QueryResponseColumn;
import com.quatavio.ws.dto.QueryResponseHelper;
import com.quatavio.ws.dto.QueryResult;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.ModuleDoesNotExistException;
import com.quatavio.ws.errors.ObjectTypeDoesNotExistException;
import com.quatavio.ws.errors.ProjectDoesNotExistException;
import com.quatavio.ws.errors.RecordDoesNotExistException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.wink.json4j.JSONObject;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DataLoadIntegrationTest extends TestCase {

	protected DataLoadIntegration dli;

	// All initialization around the classification field data is placeholder for
	// successful runs
	int numRecords = 1;
	/**
	 * Record index passed to the helpers; with one record only row 0 exists.
	 */
	int i = 0;
	int numFields = 1;
	/**
	 * All arrays are one record by one field; entries start null and each test fills only what it
	 * needs.
	 */
	String[] boNames = new String[numRecords];
	String[][] fieldNames = new String[numRecords][numFields];
	String[][] fieldLabels = new String[numRecords][numFields];
	String[][] fieldTypes = new String[numRecords][numFields];
	String[][] fieldSizes = new String[numRecords][numFields];
	String[][] fieldTabLabels = new String[numRecords][numFields];
	String[][] fieldSectionTypes = new String[numRecords][numFields];
	String[][] fieldSectionLabels = new String[numRecords][numFields];
	String[][] fieldIsUnique = new String[numRecords][numFields];
	String[][] fieldClassificationTypes = new String[numRecords][numFields];
	String[][] fieldIsRequired = new String[numRecords][numFields];
	String[][] fieldExternalNames = new String[numRecords][numFields];
	String[][] fieldLocators = new String[numRecords][numFields];
	String[][] fieldClassificationRootIds = new String[numRecords][numFields];
	String[][] fieldListIds = new String[numRecords][numFields];

	@Override
	protected void setUp() {

		// A new instance per test keeps a mock client assigned in one test from leaking into
		// another.
		dli = new DataLoadIntegration();
	}

	public void testInitializeFieldArrays() throws Exception {

		// One column to match numFields, so the helper fills exactly one slot.
		List<DataColumn> fields = new ArrayList<DataColumn>();
		DataColumn column = new DataColumn();
		column.setName("Field1");
		fields.add(column);

		boolean rc = dli.initializeFieldArrays(
				i,
				fieldNames,
				fieldLabels,
				fieldTypes,
				fieldSizes,
				fieldTabLabels,
				fieldSectionLabels,
				fieldSectionTypes,
				fieldIsUnique,
				fieldClassificationTypes,
				fieldIsRequired,
				fieldExternalNames,
				fieldLocators,
				fieldClassificationRootIds,
				fieldListIds,
				numFields,
				fields);

		assertEquals("RC is false.", true, rc);
		// Checks that the column name landed in row i, slot 0.
		assertEquals("Field name is not valid.", fieldNames[0][0], "Field1");
	}

	public void testGetFieldData() throws Exception {

		// Metadata is keyed by column name; this entry marks Field1 as a classification, list,
		// required and locator field all at once.
		HashMap<String, JSONObject> metaMap = new HashMap<String, JSONObject>();
		JSONObject jObject = new JSONObject();
		String fieldColumnName = "Field1";
		jObject.put("name", "Name");
		jObject.put("type", "Classification");
		jObject.put("listId", "ListId");
		jObject.put("rootClassId", "RootClassId");
		jObject.put("rootClass", "RootClass");
		jObject.put("label", "Label");
		jObject.put("required", true);
		jObject.put("size", "Size");
		jObject.put("tabLabel", "tabLabel");
		jObject.put("sectionLabel", "sectionLabel");
		// With locator true, the locator names below are what the helper must combine into the
		// locatorFieldMap key checked at the end.
		jObject.put("locator", true);
		jObject.put("locColumnName", "ColumnName");
		jObject.put("locTableName", "TableName");
		jObject.put("locObjName", "LocBOName");
		jObject.put("stagingKey", true);
		metaMap.put(fieldColumnName, jObject);

		HashMap<String, String> classFieldMap = new HashMap<String, String>();
		HashMap<String, String> listFieldMap = new HashMap<String, String>();
		HashMap<String, String> locatorFieldMap = new HashMap<String, String>();
		List<DataColumn> fields = new ArrayList<DataColumn>();
		DataColumn column = new DataColumn();
		column.setName(fieldColumnName);
		fields.add(column);

		// Prefills the arrays the way the caller would before getFieldData runs; the section label
		// is whatever getSection returns for a column whose section was never set.
		for (int j = 0; j < numFields; j++) {

			DataColumn fieldData = fields.get(j);
			fieldNames[i][j] = fieldData.getName();
			fieldTabLabels[i][j] = "";
			fieldSectionLabels[i][j] = fieldData.getSection();
			fieldClassificationTypes[i][j] = "";
		}

		// The literal 0 here is the record index, the same as i.
		boolean rc =
		dli.getFieldData(
				numFields,
				metaMap,
				fieldNames,
				0,
				fieldTypes,
				fieldClassificationTypes,
				fieldClassificationRootIds,
				fieldListIds,
				boNames,
				fieldLabels,
				fieldIsRequired,
				fieldSizes,
				fieldTabLabels,
				fieldSectionLabels,
				fieldLocators,
				fieldIsUnique,
				locatorFieldMap,
				classFieldMap,
				listFieldMap
				);

		assertEquals("RC is false.", true, rc);
		// The expected key is locObjName + ':' + locColumnName, e.g. "LocBOName:ColumnName".
		String locator = locatorFieldMap.get("LocBOName:ColumnName");
		assertNotNull(locator);
	}

	public void testGetDataLoadSetRecordName() throws Exception {

		// The mock never checks this id; it only requires the filter argument to be non-null.
		Long dataLoadSetId = 999L;
		String dlSetRecordNameString = "testSetName";
		String[] dataLoadSetName = new String[1];
		dataLoadSetName[0] = "triDataLoadSet";
		String dataLoadModuleName = "triDataLoad";
		// A one-row, one-column result whose value is the name the method should return.
		QueryResponseColumn mockQRC = new QueryResponseColumn();
		mockQRC.setValue(dlSetRecordNameString);
		QueryResponseColumn[] mockQRCs = new QueryResponseColumn[1];
		mockQRCs[0] = mockQRC;
		QueryResponseHelper mockQRH = new QueryResponseHelper();
		mockQRH.setQueryResponseColumns(mockQRCs);
		QueryResponseHelper[] mockQRHs = new QueryResponseHelper[1];
		mockQRHs[0] = mockQRH;
		QueryResult mockQR = new QueryResult();
		mockQR.setQueryResponseHelpers(mockQRHs);

		// Partial mock: only runDynamicQuery is replaced, and other methods keep their real
		// behaviour.
		QuatavioWSMock mockClient = (QuatavioWSMock) createMockBuilder(QuatavioWSMock.class)
				.addMockedMethod("runDynamicQuery").createMock();

		// same() compares references, so the code must pass String instances identical to these,
		// which holds for interned constants. The call must also pass 2, 1 and Integer.MAX_VALUE -
		// 1 in these positions, non-null display labels and filters, and nulls elsewhere, or the
		// mock fails.
		expect(mockClient.runDynamicQuery(
				same(""),
				same(dataLoadModuleName),
				aryEq(dataLoadSetName),
				(String[]) isNull(String[].class),
				(String) isNull(String.class),
				(String) isNull(String.class),
				eq(2),
				(DisplayLabel[])notNull(DisplayLabel[].class),
				(DisplayLabel[])isNull(DisplayLabel[].class),
				(FieldSortOrder[])isNull(FieldSortOrder[].class),
				(Filter[]) notNull(Filter[].class),
				(AssociationFilter[])isNull(AssociationFilter[].class),
				eq(1),
				eq(Integer.MAX_VALUE - 1))).andReturn(mockQR);

		// Switches the mock from recording expectations to playing them back.
		replay(mockClient);
		dli.client = mockClient;
		String result = dli.getDataLoadSetRecordName(dataLoadSetId);
		assertEquals("Correct data load set record name not returned.", dlSetRecordNameString, result);
	}

	public void testGetExportDataFlag() throws Exception {

		Long dataLoadSetId = 999L;
		boolean exportData = true;
		String[] dataLoadSetName = new String[1];
		dataLoadSetName[0] = "triDataLoadSet";
		String dataLoadModuleName = "triDataLoad";
		QueryResponseColumn mockQRC = new QueryResponseColumn();
		// The flag arrives as the string "true", so the method must turn the column text into a
		// boolean.
		mockQRC.setValue(String.valueOf(exportData));
		QueryResponseColumn[] mockQRCs = new QueryResponseColumn[1];
		mockQRCs[0] = mockQRC;
		QueryResponseHelper mockQRH = new QueryResponseHelper();
		mockQRH.setQueryResponseColumns(mockQRCs);
		QueryResponseHelper[] mockQRHs = new QueryResponseHelper[1];
		mockQRHs[0] = mockQRH;
		QueryResult mockQR = new QueryResult();
		mockQR.setQueryResponseHelpers(mockQRHs);

		QuatavioWSMock mockClient = (QuatavioWSMock) createMockBuilder(QuatavioWSMock.class)
				.addMockedMethod("runDynamicQuery").createMock();

		expect(mockClient.runDynamicQuery(
				same(""),
				same(dataLoadModuleName),
				aryEq(dataLoadSetName),
				(String[]) isNull(String[].class),
				(String) isNull(String.class),
				(String) isNull(String.class),
				eq(2),
				(DisplayLabel[])notNull(DisplayLabel[].class),
				(DisplayLabel[])isNull(DisplayLabel[].class),
				(FieldSortOrder[])isNull(FieldSortOrder[].class),
				(Filter[]) notNull(Filter[].class),
				(AssociationFilter[])isNull(AssociationFilter[].class),
				eq(1),
				eq(Integer.MAX_VALUE - 1))).andReturn(mockQR);

		replay(mockClient);
		dli.client = mockClient;
		boolean result = dli.getExportDataFlag(dataLoadSetId);
		assertEquals("Correct export data boolean value not returned.", exportData, result);
	}

	public void testExportData() throws Exception {

		// The names cover three branches checked below: plain names, DC_PATH, and names containing
		// an underscore.
		String[] fieldNames = {"field1", "field2", "DC_PATH", "TRIC_TEST", "uom_UOM", "uom_UOMTYP"};
		String[] fieldSectionLabels = {"section1", "section2", "NA", "NA", "NA", "NA"};
		String boName = "bo";
		String[] boNameArray = new String[1];
		boNameArray[0] = boName;
		String moduleName = "module";
		String formName = "form";
		int numFields = fieldNames.length;
		// One row whose values line up with fieldNames by position.
		String[][] data = {{"value1", "value2", "\\Test\\Hierarchy\\Path\\Value", "ignore", "square feet", "area"}};

		QueryResponseColumn[] mockQRCs = new QueryResponseColumn[numFields];
		for (int i = 0; i < numFields; i++) {

			mockQRCs[i] = new QueryResponseColumn();
			// Each column's label is its field name, so the export can match values to fields by
			// label.
			mockQRCs[i].setValue(String.valueOf(data[0][i]));
			mockQRCs[i].setLabel(fieldNames[i]);
		}

		QueryResponseHelper mockQRH = new QueryResponseHelper();
		mockQRH.setQueryResponseColumns(mockQRCs);
		QueryResponseHelper[] mockQRHs = new QueryResponseHelper[1];
		mockQRHs[0] = mockQRH;
		QueryResult mockQR = new QueryResult();
		mockQR.setQueryResponseHelpers(mockQRHs);

		QuatavioWSMock mockClient = (QuatavioWSMock) createMockBuilder(QuatavioWSMock.class)
				.addMockedMethod("runDynamicQuery").createMock();

		expect(mockClient.runDynamicQuery(
				same(""),
				same(moduleName),
				aryEq(boNameArray),
				(String[]) isNull(String[].class),
				(String) isNull(String.class),
				(String) isNull(String.class),
				eq(2),
				(DisplayLabel[])notNull(DisplayLabel[].class),
				(DisplayLabel[])isNull(DisplayLabel[].class),
				(FieldSortOrder[])isNull(FieldSortOrder[].class),
				(Filter[]) notNull(Filter[].class),
				(AssociationFilter[])isNull(AssociationFilter[].class),
				eq(1),
				eq(Integer.MAX_VALUE - 1))).andReturn(mockQR);

		replay(mockClient);
		dli.client = mockClient;
		String[][] result = dli.exportData(
				numFields,
				fieldNames,
				boName,
				fieldSectionLabels,
				moduleName,
				formName);

		String assertFailStatement = "Assertion failed.";
		// Indexes fieldNames and data by the result's shape, so the result must not have more rows
		// or columns than data.
		for (int i = 0; i < result.length; i++) {

			for (int j = 0; j < result[i].length; j++) {

				// DC_PATH is tested first because it also contains an underscore. Its expected
				// value drops the last segment: \Test\Hierarchy\Path\Value becomes
				// \Test\Hierarchy\Path.
				if (fieldNames[j].equalsIgnoreCase("DC_PATH")) {

					String dcPathValue = (data[i][j]).substring(0, data[i][j].lastIndexOf('\\'));
					assertEquals(assertFailStatement, dcPathValue, result[i][j]);
				} else if (fieldNames[j].contains("_")) {

					// TRIC_TEST, uom_UOM and uom_UOMTYP must come back as empty strings.
					assertEquals(assertFailStatement, "", result[i][j]);
				} else {

					// Plain fields must be exported unchanged.
					assertEquals(assertFailStatement, data[i][j], result[i][j]);
				}
			}
		}
	}

	public void testLoadGlobalSheetData() throws Exception {

		DataLoad dl = new DataLoad();
		XSSFWorkbook wb = new XSSFWorkbook();
		// The Classifications and Lists sheets get a row 0 before the call; the Locators sheet is
		// created with no rows.
		XSSFSheet classSheet = wb.createSheet("Classifications");
		XSSFSheet listSheet = wb.createSheet("Lists");
		classSheet.createRow(0);
		listSheet.createRow(0);
		wb.createSheet("Locators");

		String rootClassId = "0";
		String classFieldName = "testClassificationField";
		String className = "testClassification";
		String boName = "testBO";
		String listId = "1";
		String listFieldName = "testList";
		String locColumnName = "locColName";
		String locTableName = "locTableName";
		String[] locTableNames = { locTableName };
		String locBOName = "locBOName";

		Map<String, String> classFieldMap = new HashMap<String, String> ();
		// Keyed by root class id, with the value shaped fieldName:boName/className, e.g.
		// "testClassificationField:testBO/testClassification".
		classFieldMap.put(rootClassId, classFieldName + ':' + boName + '/' + className);

		Map<String, String> listFieldMap = new HashMap<String, String> ();
		// Keyed by the list id as text; the expectation below shows it parsed to the long 1.
		listFieldMap.put(listId, listFieldName);

		Map<String, String> locatorFieldMap = new HashMap<String, String> ();
		// Same "BOName:columnName" key format that testGetFieldData checks, mapped to the locator
		// table name.
		locatorFieldMap.put(locBOName + ':' + locColumnName, locTableName);

		ArrayList<String> classificationValues = new ArrayList<String>();
		classificationValues.add("testClassificationVal");

		ArrayList<String> locValues = new ArrayList<String> ();
		locValues.add("testLocVal");

		ListItem listValue = new ListItem();
		listValue.setValue("testListVal");
		ListItem[] listValues = new ListItem[1];
		listValues[0] =	listValue;

		// Partial mock of Database with only the two lookups replaced, so no real database is
		// needed.
		Database mockDB = (Database)createMockBuilder(Database.class)
				.addMockedMethod("getClassificationValues")
				.addMockedMethod("getLocatorFieldData")
				.createMock();

		// Requires the map value to be split into BO "testBO" and field "testClassificationField",
		// with the root id key as the third argument.
		expect(mockDB.getClassificationValues(boName, classFieldName, rootClassId)).andReturn(classificationValues);
		// The table name from the map value must be wrapped in a one-element array, alongside the
		// column name taken after the ':'.
		expect(mockDB.getLocatorFieldData(aryEq(locTableNames), eq(locColumnName))).andReturn(locValues);

		QuatavioWSMock mockClient = (QuatavioWSMock) createMockBuilder(QuatavioWSMock.class)
				.addMockedMethod("getListItems").createMock();

		expect(mockClient.getListItems(Long.parseLong(listId))).andReturn(listValues);

		// Both mocks must be replayed before the call, or they would still be recording.
		replay(mockDB);
		replay(mockClient);
		dli.client = mockClient;

		boolean rc =
		dli.loadGlobalSheetData(
				mockDB,
				wb,
				dl,
				classFieldMap,
				listFieldMap,
				locatorFieldMap);

		// Only the return code is checked, not the rows written to the sheets.
		assertEquals("RC is false.", true, rc);

	}

	/**
	 * The base record comes from the column's display value, not its value.
	 */
	public void testGetBaseRecord() throws ProjectDoesNotExistException, ModuleDoesNotExistException, ObjectTypeDoesNotExistException, RecordDoesNotExistException, InvalidArgumentException, Exception {

		String baseRecord = "testBaseRecord";
		String moduleName = "testModule";
		String[] baseBOName = new String[1];
		// The module name also serves as the BO name in the expected query.
		baseBOName[0] = moduleName;
		QueryResponseColumn mockQRC = new QueryResponseColumn();
		mockQRC.setDisplayValue(baseRecord);
		QueryResponseColumn[] mockQRCs = new QueryResponseColumn[1];
		mockQRCs[0] = mockQRC;
		QueryResponseHelper mockQRH = new QueryResponseHelper();
		mockQRH.setQueryResponseColumns(mockQRCs);
		QueryResponseHelper[] mockQRHs = new QueryResponseHelper[1];
		mockQRHs[0] = mockQRH;
		QueryResult mockQR = new QueryResult();
		mockQR.setQueryResponseHelpers(mockQRHs);

		QuatavioWSMock mockClient = (QuatavioWSMock) createMockBuilder(QuatavioWSMock.class)
				.addMockedMethod("runDynamicQuery").createMock();

		// Unlike the other query tests, the filter array must be null here.
		expect(mockClient.runDynamicQuery(
				same(""),
				same(moduleName),
				aryEq(baseBOName),
				(String[]) isNull(String[].class),
				(String) isNull(String.class),
				(String) isNull(String.class),
				eq(2),
				(DisplayLabel[])notNull(DisplayLabel[].class),
				(DisplayLabel[])isNull(DisplayLabel[].class),
				(FieldSortOrder[])isNull(FieldSortOrder[].class),
				(Filter[]) isNull(Filter[].class),
				(AssociationFilter[])isNull(AssociationFilter[].class),
				eq(1),
				eq(Integer.MAX_VALUE - 1))).andReturn(mockQR);

		replay(mockClient);
		dli.client = mockClient;
		String result = dli.getBaseRecord(moduleName);
		assertEquals("Correct base record not returned.", baseRecord, result);
	}
}
