/*
 * Unit tests for FileToDC that cover label and column bookkeeping, job-name generation, row
 * validation and the handling of empty numeric values. The mock-based tests record expectations on
 * EasyMock partial mocks of the web-service client, the integration object, query results and the
 * database, switch them to replay, and then run FileToDC (and for validation a RecordValidation)
 * against them. Partial mocks made with createMockBuilder stub only the methods named in
 * addMockedMethod, so every other method on those objects runs its real code. The empty-number
 * tests use no mocks and build each Database from a JDBC URL alone.
 */
package com.quatavio.custom.integration.file;

import com.quatavio.custom.integration.QuatavioWSMock;
import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.AssociationFilter;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.FieldSortOrder;
import com.quatavio.ws.dto.Filter;
import com.quatavio.ws.dto.ListItem;
import com.quatavio.ws.dto.QueryResponseColumn;
import com.quatavio.ws.dto.QueryResponseHelper;
import com.quatavio.ws.dto.QueryResult;
import com.quatavio.ws.dto.gui.Field;
import com.quatavio.ws.dto.gui.GUI;
import com.quatavio.ws.dto.gui.Section;
import com.quatavio.ws.dto.gui.Tab;
import com.quatavio.ws.errors.GuiDoesNotExistException;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.ModuleDoesNotExistException;
import com.quatavio.ws.errors.ObjectTypeDoesNotExistException;
import com.quatavio.ws.errors.RecordDoesNotExistException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;
import org.easymock.EasyMock;

/**
 * Extends the JUnit 3 TestCase, so each public void method whose name starts with test is found by
 * reflection and run as its own test.
 */
public class FileToDCTest  extends TestCase {

	/**
	 * Both lists start empty, so after one call index 0 must hold the label and column name that
	 * were passed in; the method is expected to append to the caller's lists in place rather than
	 * return new ones.
	 */
	public void testHandleLabelsAndDBColumnNames() {
		FileToDC fileToDC = new FileToDC();

		List<String> labels = new LinkedList<>();
		List<String> dbColumnNames = new LinkedList<>();
		String label = "Some_External_Field_Name";
		String dbColumnName = "Some_Actual_Column_Name";

		fileToDC.handleLabelsAndDBColumnNames(labels, label, dbColumnNames, dbColumnName);

		assertEquals("List of labels is incorrect.", "Some_External_Field_Name", labels.get(0));
		assertEquals("List of db column names is incorrect.", "Some_Actual_Column_Name", dbColumnNames.get(0));
	}
	
	/**
	 * Calls generateJobName twice on one FileToDC; the association mock reports a data-load item
	 * type on the first call and another type on the second, so the two assertions cover the two
	 * naming branches.
	 */
	@SuppressWarnings("unchecked")
	public void testGenerateJobName() throws ModuleDoesNotExistException, ObjectTypeDoesNotExistException, RecordDoesNotExistException, InvalidArgumentException, Exception {
		
		// create parameters
		long ioRecordId = 0;
		// The association mock returns this id only once, because an expect without a count means
		// once; any read of it during the second generateJobName call would fail as an unexpected
		// call.
		long dlItemRecordId = 1;
		// Must match the third argument that generateJobName passes to getAssociatedRecords, or
		// the expectation recorded below will not match.
		int maxResultCount = 1;
		
		// define modules
		String moduleID = "";

		// create local variables
		String[] dlItemName = new String[] {"triDataLoadItem"};		// for runDynamicQuery(...)
		// The first query column hands back this value, and the first assertion expects it to
		// become the job name.
		String dlSetName = "testSetName";
		String correctJobName = "";
		String jobName = "";
		String boName = "testBOName";
		int concurrency = 1;
		// Together with boName this gives the second expected name: "testBOName" + 999 =
		// "testBOName999".
		int jobNumber = 999;
		
		// create mock behavior for QueryResponseColumn
		QueryResponseColumn mockQRC = EasyMock.createMockBuilder(QueryResponseColumn.class).addMockedMethod("getValue").createMock();
		// Recorded once, so the query chain may be walked only on the first generateJobName call.
		EasyMock.expect(mockQRC.getValue()).andReturn(dlSetName);

		// create mock behavior for QueryResult
		QueryResponseColumn[] mockQRCs = new QueryResponseColumn[] {mockQRC};
		// Builds the chain QueryResult to helpers to columns to value; one element per level means
		// the test expects the job name to come from the first column of the first helper.
		QueryResponseHelper mockQRH = EasyMock.createMockBuilder(QueryResponseHelper.class).addMockedMethod("getQueryResponseColumns").createMock();
		EasyMock.expect(mockQRH.getQueryResponseColumns()).andReturn(mockQRCs);
		QueryResponseHelper[] mockQRHs = new QueryResponseHelper[] {mockQRH};
		QueryResult mockQR = EasyMock.createMockBuilder(QueryResult.class).addMockedMethod("getQueryResponseHelpers").createMock();
		EasyMock.expect(mockQR.getQueryResponseHelpers()).andReturn(mockQRHs);
		
		// create mock behavior for Association
		Association mockDLItemInfo = EasyMock.createMockBuilder(Association.class).addMockedMethod("getAssociatedRecordId").addMockedMethod("getObjectTypeName").createMock();
		EasyMock.expect(mockDLItemInfo.getAssociatedRecordId()).andReturn(dlItemRecordId);
		// These two once() expectations are used up in the order they were recorded, which is what
		// makes the first call take the data-load path and the second the other path.
		EasyMock.expect(mockDLItemInfo.getObjectTypeName()).andReturn("triDataLoadItem").once();			// first call: Data Load App execution
		EasyMock.expect(mockDLItemInfo.getObjectTypeName()).andReturn("randomString").once();			// second call: IO execution
		Association[] asscArray = new Association[] {mockDLItemInfo};
		
		// create mock behavior for client
		QuatavioWSMock mockClient = EasyMock.createMockBuilder(QuatavioWSMock.class).addMockedMethod("getAssociatedRecords").addMockedMethod("runDynamicQuery").createMock();
		// anyTimes lets both generateJobName calls look up the "Belongs To" association for record
		// 0 with a limit of 1.
		EasyMock.expect(mockClient.getAssociatedRecords(ioRecordId, "Belongs To", maxResultCount)).andReturn(asscArray).anyTimes();
		// Once any argument uses a matcher, EasyMock needs every argument to use one, hence eq()
		// around the plain ints; same() compares by reference, and the last bound is
		// Integer.MAX_VALUE - 1 = 2147483646.
		EasyMock.expect(mockClient.runDynamicQuery(EasyMock.same(moduleID),
											   EasyMock.same("triDataLoad"),
											   EasyMock.aryEq(dlItemName),													// aryEq() should only be used with Arrays
											   EasyMock.isNull(String[].class),
											   EasyMock.isNull(String.class),
											   EasyMock.isNull(String.class),
											   EasyMock.eq(2),
											   EasyMock.notNull(DisplayLabel[].class),										
											   EasyMock.isNull(DisplayLabel[].class),
											   EasyMock.isNull(FieldSortOrder[].class),
											   EasyMock.notNull(Filter[].class),
											   EasyMock.isNull(AssociationFilter[].class),
											   EasyMock.eq(1),
											   EasyMock.eq(Integer.MAX_VALUE -1))).andReturn(mockQR);

		// create mock behavior for IO
		IntegrationObject mockIO = EasyMock.createMockBuilder(IntegrationObject.class).addMockedMethod("getRecordId").createMock();
		// Returning record id 0 every time ties the integration object to the getAssociatedRecords
		// expectation above, which was recorded with the same id.
		EasyMock.expect(mockIO.getRecordId()).andReturn(ioRecordId).anyTimes();
		
		// tell mock classes to replay mock behaviors
		EasyMock.replay(mockQRC);
		EasyMock.replay(mockQRH);
		EasyMock.replay(mockQR);
		EasyMock.replay(mockDLItemInfo);
		EasyMock.replay(mockClient);
		EasyMock.replay(mockIO);
		
		// create new FileToDC
		FileToDC fileToDC = new FileToDC(mockClient, mockIO);
		
		// check variables and call method
		jobName = fileToDC.generateJobName(boName, concurrency, jobNumber);
		// The first call sees "triDataLoadItem", so the expected name is the data-load set name
		// rather than BO name plus job number.
		correctJobName = dlSetName;
		assertEquals("Job Name does not equal Data Load Set name when testing DL App execution.", jobName, correctJobName);
		
		// Same arguments as before; only the second recorded object type, "randomString", differs,
		// and that alone switches the branch.
		jobName = fileToDC.generateJobName(boName, concurrency, jobNumber);
		correctJobName = boName + jobNumber;
		assertEquals("Job Name does not equal 'DC Job BO name + DC Job Number' when testing IO execution.", jobName, correctJobName);
	}

    /**
     * Builds sixteen fields of different kinds, gives each one bad value in a single row, and
     * expects validate to return one message per field, joined in field order, equal to the same
     * messages built directly from a fresh RecordValidation.
     */
    public void testValidate() throws RecordDoesNotExistException, GuiDoesNotExistException, Exception {
        String testStagingKeyField = "testStagingKeyField";
        String testRequiredField = "testRequiredField";
        String testListField = "testListField";
        String testNumberField = "testNumberField";
        String testDateField = "testDateField";
        String testDateTimeField = "testDateTimeField";
        String testTimeField = "testTimeField";
        String testDurationField = "testDurationField";
        String testBooleanField = "testBooleanField";
        String testClassificationField = "testClassificationField";
        String testLocatorField = "testLocatorField";
        String testExternalColumnNotFoundField = "testExternalColumnNotFoundField";
        String testEmptyLocatorField = "testEmptyLocatorField";
        String testEmptyClassificationField = "testEmptyClassificationField";
        String testEmptyListField = "testEmptyListField";
        String testLargeTextField = "testLargeTextField";

        // Index i of every parallel array below, and of the row, describes the same field, so
        // adding a field means extending every array at the same position.
        String[] fieldNames = { testStagingKeyField, testRequiredField, testListField, testNumberField, testDateField,
                testDateTimeField, testTimeField, testDurationField, testBooleanField, testClassificationField,
                testLocatorField, testExternalColumnNotFoundField, testEmptyLocatorField, testEmptyClassificationField,
                testEmptyListField, testLargeTextField };
        String[] fieldTypes = { "Text", "Text", "List", "Number", "Date", "Date and Time", "Time", "Duration",
                "Checkbox", "Classification", "Text", "Text", "Text", "Classification", "List", "Text" };
        int testSize = 200;
        // An empty string stands for no size; only the large-text field at index 15 gets 200, so a
        // 201-character value exceeds it.
        String[] fieldSizes = { "50", "50", "", "50", "", "", "", "", "50", "", "50", "", "50", "", "", String.valueOf(testSize)};
        // Only index 10 (the locator) and index 12 (the empty locator) are flagged as locator
        // fields.
        String[] fieldIsLocator = { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1", "0", "1", "0", "0", "0" };
        // Only the first field is the staging key; the expected output still holds a
        // required-value message for it although its Field is not marked required.
        String[] fieldIsStagingKey = { "1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0" };
        // Only index 1 is marked required, so it and the staging-key field at index 0 are the two
        // fields expected to fail for an empty value.
        boolean[] fieldRequired = { false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false };
        boolean[] fieldReadOnly = { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };
        String testRootClassification = "Location Primary Use";
        String testEmptyRootClassification = "Empty Classification";
        // Root classifications exist only at index 9 and index 13; the matching ids below sit at
        // the same positions and all others are 0.
        String[] fieldRootClassifications = { null, null, null, null, null, null, null, null, null, testRootClassification,
                null, null, null, testEmptyRootClassification, null, null };
        long testRootClassificationId = 1587451;
        long testEmptyRootClassificationId = 123321;
        long[] fieldRootClassificationIds = { 0, 0, 0, 0, 0, 0, 0, 0, 0, testRootClassificationId, 0, 0, 0, testEmptyRootClassificationId, 0, 0 };
        long testListId = 101553;
        long testEmptyListId = 452090;
        long[] fieldListIds = { 0, 0, testListId, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, testEmptyListId, 0 };

        // Resolves to 11; this field's external header is later removed from the file header.
        int testExternalColumnNotFoundFieldIndex = Arrays.asList(fieldNames).indexOf(testExternalColumnNotFoundField);
        
        String moduleName = "testModule";
        String boName = "testBO";
        Long guiId = 1234l;
        String tabLabel = "testTab";
        String sectionLabel = "testSection";
        String dateFormat = "yyyy-MM-dd";
        String dateFormatDisplay = "YYYY-MM-DD";
        // Each format has a display twin that shows up in the expected parse-error messages; the
        // invalid values further down use slashes or leave out the AM/PM marker and zone, so they
        // cannot match.
        String dateTimeFormat = "yyyy/MM/dd hh:mm:ssaz";
        String dateTimeFormatDisplay = "YYYY/MM/DD hh:mm:ss[AM/PM]";
        String timeFormat = "hh:mm:ssa";
        String timeFormatDisplay = "hh:mm:ss[AM/PM]";
        String durationFormat = "formatted";
        String timeZone = "US/Eastern";
        boolean formatIsLenient = false;

        // "asdf" is not among these values, so the classification check at index 9 is expected to
        // fail.
        String[] testClassificationValues = { "Industrial", "Lab/R&D", "Maintenance" };
        ArrayList<String> testClassificationList = new ArrayList<>();
        for (int i = 0; i < testClassificationValues.length; i++) {
            testClassificationList.add(testClassificationValues[i]);
        }
        ArrayList<String> testEmptyClassificationList = new ArrayList<>();

        String[] testListValues = { "Arabic", "Brazilian Portuguese" };
        ListItem[] testListItems = new ListItem[testListValues.length];
        for (int i = 0; i < testListValues.length; i++) {
            ListItem testLI = new ListItem();
            testLI.setValue(testListValues[i]);
            testListItems[i] = testLI;
        }
        // A list with no items produces the empty-list message for index 14 rather than an
        // invalid-value message.
        ListItem[] testEmptyListItems = new ListItem[0];

        String locColumn = "locColumn";
        String locTable = "locTable";
        String[] locTables = { locTable };
        String locBO = "locBO";
        String locModule = "locModule";
        // Locator metadata rows hold field, column, table, BO and module in that order; the test
        // expects validate to pass the table as a one-element array and the column to
        // getLocatorFieldData.
        String[] locArr = { testLocatorField, locColumn, locTable, locBO, locModule };
        ArrayList<String[]> locMetadata = new ArrayList<>();
        locMetadata.add(locArr);
        ArrayList<String> locData = new ArrayList<>();
        locData.add("record1");
        locData.add("record2");
        locData.add("record3");

        String emptyLocColumn = "emptyLocColumn";
        String emptyLocTable = "emptyLocTable";
        String[] emptyLocTables = { emptyLocTable };
        String emptyLocBO = "emptyLocBO";
        String emptyLocModule = "emptyLocModule";
        String[] emptyLocArr = { testEmptyLocatorField, emptyLocColumn, emptyLocTable, emptyLocBO, emptyLocModule };
        ArrayList<String[]> emptyLocMetadata = new ArrayList<>();
        emptyLocMetadata.add(emptyLocArr);
        // No locator records at all, which leads to the empty-locator message for index 12.
        ArrayList<String> emptyLocData = new ArrayList<>();

        // Each metadata row has eight entries: name, type, size, locator flag, staging-key flag,
        // root classification id, root classification and list id; ids become strings, so 0
        // becomes "0", while a null classification stays null.
        String[][] ibsMetadata = new String[fieldNames.length][];
        for (int i = 0; i < fieldNames.length; i++) {
            ibsMetadata[i] = new String[] { fieldNames[i], fieldTypes[i], fieldSizes[i], fieldIsLocator[i],
                    fieldIsStagingKey[i], String.valueOf(fieldRootClassificationIds[i]), fieldRootClassifications[i], String.valueOf(fieldListIds[i]) };
        }

        // Label equals name, so messages keyed by label or by name produce the same text.
        Field[] fields = new Field[ibsMetadata.length];
        for (int i = 0; i < ibsMetadata.length; i++) {
            fields[i] = new Field();
            fields[i].setName(fieldNames[i]);
            fields[i].setType(fieldTypes[i]);
            fields[i].setLabel(fieldNames[i]);
            fields[i].setRequired(fieldRequired[i]);
            fields[i].setReadOnly(fieldReadOnly[i]);
            fields[i].setRootClassification(fieldRootClassifications[i]);
            fields[i].setRootClassificationId(fieldRootClassificationIds[i]);
            fields[i].setListId(fieldListIds[i]);
        }
        // One tab with one form section holds all sixteen fields.
        Section[] sections = new Section[1];
        sections[0] = new Section();
        sections[0].setFields(fields);
        sections[0].setLabel(sectionLabel);
        sections[0].setType("FORM SECTION");
        Tab[] tabs = new Tab[1];
        tabs[0] = new Tab();
        tabs[0].setSections(sections);
        tabs[0].setLabel(tabLabel);
        GUI gui = new GUI();
        gui.setTabs(tabs);
        
        // For example, testNumberField becomes "TESTNUMBERFIELD-DB".
        String[] columnNames = new String[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
        	columnNames[i] = fieldNames[i].toUpperCase() + "-DB";
        }
        
        // For example, testNumberField becomes "TESTNUMBERFIELD-EXT"; these are the headers a data
        // file is expected to carry.
        String[] columnExternalHeaders = new String[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
        	columnExternalHeaders[i] = fieldNames[i].toUpperCase() + "-EXT";
        }
        
        String[] columnDateFormats = new String[fieldNames.length];
        // Every column gets an empty per-column date format rather than null.
        Arrays.fill(columnDateFormats, "");
        
        List<DataMap.DataColumn> columns = new ArrayList<>();
        for (int i = 0; i < columnNames.length; i++) {
        	DataMap.DataColumn dc = new DataMap.DataColumn();
        	dc.setName(columnNames[i]);
        	dc.setExternal(columnExternalHeaders[i]);
        	dc.setDateFormat(columnDateFormats[i]);
        	columns.add(dc);
        }
        
        // The map supplies the BO, the module, the columns, the GUI id and every date, time and
        // duration format that validation reads.
        DataMap map = new DataMap();
        map.setBoName(boName);
        map.setModuleName(moduleName);
        map.setColumns(columns);
        map.setGuiId(guiId);
        map.setDcDateFormat(dateFormat);
        map.setDcDateTimeFormat(dateTimeFormat);
        map.setDcDurationFormat(durationFormat);
        map.setDcTimeFormat(timeFormat);
        map.setDcTimeZone(timeZone);
        map.setDcDateFormatDisplay(dateFormatDisplay);
        map.setDcDateTimeFormatDisplay(dateTimeFormatDisplay);
        map.setDcTimeFormatDisplay(timeFormatDisplay);
        map.setDcFormatIsLenient(formatIsLenient);

        // Only the five lookup methods are stubbed; the Database's other methods keep their real
        // behaviour.
        Database mockDB = EasyMock.createMockBuilder(Database.class).addMockedMethod("getMetadata").addMockedMethod("getFieldNameFromColumnName").addMockedMethod("getClassificationValues").addMockedMethod("getLocatorFieldMetadata").addMockedMethod("getLocatorFieldData").createMock();
        // same() matches by reference, so the code under test must pass on the very String objects
        // held in the DataMap columns and in the returned lists; each lookup is allowed once per
        // column.
        for (int i = 0; i < columnNames.length; i++) {
        	ArrayList<String[]> metaList = new ArrayList<>();
        	metaList.add(ibsMetadata[i]);
        	EasyMock.expect(mockDB.getMetadata(EasyMock.same(fieldNames[i]), EasyMock.same(moduleName), EasyMock.same(boName))).andReturn(metaList).once();
        	
        	ArrayList<String> fieldList = new ArrayList<>();
        	fieldList.add(fieldNames[i]);
        	EasyMock.expect(mockDB.getFieldNameFromColumnName(EasyMock.same(boName), EasyMock.same(moduleName), EasyMock.same(columnNames[i]))).andReturn(fieldList).once();
        }
        // The root classification id is passed as a string, "1587451" here.
        EasyMock.expect(mockDB.getClassificationValues(boName, testClassificationField, String.valueOf(testRootClassificationId))).andReturn(testClassificationList);
        EasyMock.expect(mockDB.getClassificationValues(boName, testEmptyClassificationField, String.valueOf(testEmptyRootClassificationId))).andReturn(testEmptyClassificationList);
        
        EasyMock.expect(mockDB.getLocatorFieldMetadata(testLocatorField, boName)).andReturn(locMetadata);
        EasyMock.expect(mockDB.getLocatorFieldMetadata(testEmptyLocatorField, boName)).andReturn(emptyLocMetadata);
        
        // aryEq compares array contents, so any String[] holding "locTable" matches, not only this
        // instance.
        EasyMock.expect(mockDB.getLocatorFieldData(EasyMock.aryEq(locTables), EasyMock.eq(locColumn))).andReturn(locData);
        EasyMock.expect(mockDB.getLocatorFieldData(EasyMock.aryEq(emptyLocTables), EasyMock.eq(emptyLocColumn))).andReturn(emptyLocData);
        
        EasyMock.replay(mockDB);

        // The GUI lookup is expected with the map's GUI id, 1234, and -1 as the second argument.
        QuatavioWSMock mockClient = EasyMock.createMockBuilder(QuatavioWSMock.class).addMockedMethod("getGUI").addMockedMethod("getListItems").createMock();
        EasyMock.expect(mockClient.getGUI(guiId, -1L)).andReturn(gui);
        
        EasyMock.expect(mockClient.getListItems(testListId)).andReturn(testListItems);
        EasyMock.expect(mockClient.getListItems(testEmptyListId)).andReturn(testEmptyListItems);
        
        EasyMock.replay(mockClient);
        
        IntegrationObject mockIO = EasyMock.createMockBuilder(IntegrationObject.class).addMockedMethod("getDataMap").createMock();
        // isA matches any QuatavioWSMock, and anyTimes lets validation fetch the map as often as
        // it needs.
        EasyMock.expect(mockIO.getDataMap(EasyMock.isA(QuatavioWSMock.class))).andReturn(map).anyTimes();
        
        EasyMock.replay(mockIO);

        String invalidHeader = "INVALID_HEADER";
        // The clone keeps columnExternalHeaders intact, because the expected header message below
        // still needs the original header of field 11.
        String[] fileHeader = columnExternalHeaders.clone();
        // With "TESTEXTERNALCOLUMNNOTFOUNDFIELD-EXT" gone from the file header, field 11 is
        // expected to report a missing header instead of checking its value.
        fileHeader[testExternalColumnNotFoundFieldIndex] = invalidHeader;
        
        String invalidRequiredValue = "";
        String invalidLookupValue = "asdf";
        String invalidNumberValue = "NaN";
        // 200 + 1 = 201 characters, one more than the large-text field's size.
        String invalidTextSizeValue = StringUtils.repeat("a", testSize + 1);
        String invalidDateValue = "2015/01/01";
        String invalidDateTimeValue = "2015/01/01 00:00:00";
        String invalidTimeValue = "00:00:00";
        String invalidDurationValue = "0y0M0w0d0h0ms";
        
        // The same row number is passed to validate and to every expected message, so all of them
        // carry 2.
        int rowNumber = 2;

        // Position i in the row lines up with position i in the file header, and getHeaderIndex
        // maps each header to that position.
        String[] row = { invalidRequiredValue, invalidRequiredValue, invalidLookupValue, invalidNumberValue,
        		invalidDateValue, invalidDateTimeValue, invalidTimeValue, invalidDurationValue,
        		invalidLookupValue, invalidLookupValue, invalidLookupValue, invalidLookupValue,
        		invalidLookupValue, invalidLookupValue, invalidLookupValue, invalidTextSizeValue };
        
        LinkedList<Object> params = new LinkedList<>();
        
        RecordValidation rv = new RecordValidation(mockClient, mockIO, mockDB);
		FileToDC fileToDC = new FileToDC();
		// Maps each header string to its column position in the file, which validate uses to find
		// a field's value in the row.
		Map<String, Integer> headerIndex = fileToDC.getHeaderIndex(fileHeader);
		// params starts empty and is handed to validate along with the row, the header map and the
		// RecordValidation.
		String validationMessage = fileToDC.validate(row, headerIndex, rv, params, rowNumber);
		String integrationSummary = rv.getIntegrationSummary();

        StringBuilder sb = new StringBuilder();
        // A RecordValidation made with no arguments is used only to build the expected texts and
        // the expected summary.
        rv = new RecordValidation();
        sb.append(rv.invalidRequiredMessage(testStagingKeyField, rowNumber));
        sb.append(rv.invalidRequiredMessage(testRequiredField, rowNumber));
        sb.append(rv.invalidListMessage(invalidLookupValue, testListField, rowNumber));
        sb.append(rv.invalidNumberMessage(testNumberField, rowNumber));
        sb.append(rv.dateParseErrorMessage(testDateField, invalidDateValue, dateFormatDisplay, dateFormat, rowNumber));
        sb.append(rv.dateTimeParseErrorMessage(testDateTimeField, invalidDateTimeValue, dateTimeFormatDisplay, dateTimeFormat, rowNumber));
        sb.append(rv.dateParseErrorMessage(testTimeField, invalidTimeValue, timeFormatDisplay, timeFormat, rowNumber));
        // The duration display pattern is written out here, not taken from the DataMap, because
        // the map's duration format is only the word "formatted".
        sb.append(rv.durationParseErrorMessage(testDurationField, invalidDurationValue, "#y#M#w#d#h#m#s", rowNumber));
        sb.append(rv.invalidBooleanMessage(testBooleanField, rowNumber));
        sb.append(rv.invalidClassificationMessage(invalidLookupValue, testClassificationField, rowNumber));
        sb.append(rv.invalidLocatorMessage(invalidLookupValue, testLocatorField, rowNumber));
        // The header message names the external header that was expected, together with the DB
        // column of field 11.
        sb.append(rv.invalidDataFileHeaderMessage(columnExternalHeaders[testExternalColumnNotFoundFieldIndex], columnNames[testExternalColumnNotFoundFieldIndex], rowNumber));
        sb.append(rv.emptyLocatorMessage(testEmptyLocatorField, rowNumber));
        sb.append(rv.emptyClassificationMessage(testEmptyClassificationField, rowNumber));
        sb.append(rv.emptyListMessage(testEmptyListField, rowNumber));
        sb.append(rv.invalidSizeMessage(testLargeTextField, testSize, rowNumber));
        
        String expectedResult = sb.toString();
        // The summary is read from the instance that built the expected messages, which ties the
        // summary check to the same sequence of message calls.
        String expectedIntegrationSummary = rv.getIntegrationSummary();
        
		// The messages are compared as one concatenated string, so both the order and the exact
		// wording of every field's message matter.
		assertEquals("Validation Message does not equal desired result.", expectedResult, validationMessage);
		assertEquals("Integration Summary does not equal desired result.", expectedIntegrationSummary, integrationSummary);
    }

    /**
     * Regression unit test
     * Ensures a null is returned on MSSQL if the field type is numeric and the import value is empty
     */
	public void testHandleValueForEmptyNumberField_MssqlEmptyNumeric() {
        FileToDC fileToDC = new FileToDC();
        // Only the JDBC URL is given; the other three constructor arguments are null, and this
        // Database is used only as an argument to handleValueForEmptyNumberField.
        Database database = new Database("jdbc:jtds:sqlserver://localhost:1433/falcon", null,  null, null);

        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        // Lower-case "numeric" is the type used in the MSSQL cases, whereas the DB2 and Oracle
        // cases use "number".
        dataColumn.setFieldType("numeric");

		assertNull(fileToDC.handleValueForEmptyNumberField(database, dataColumn, ""));
	}

    /**
     * Regression unit test
     * Ensures null is kept as null on MSSQL if the field type is numeric and the import value is null
     */
	public void testHandleValueForEmptyNumberField_MssqlNullNumeric() {
        FileToDC fileToDC = new FileToDC();
        // Same database and field type as the test above; only the null input differs, and it is
        // expected to come back unchanged as null.
        Database database = new Database("jdbc:jtds:sqlserver://localhost:1433/falcon", null,  null, null);

        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        dataColumn.setFieldType("numeric");

		assertNull(fileToDC.handleValueForEmptyNumberField(database, dataColumn, null));
	}

    /**
     * Regression unit test
     * Ensures an empty string is returned on DB2 if the field type is number and the import value is empty
     */
	public void testHandleValueForEmptyNumberField_DB2EmptyNumber() {
        FileToDC fileToDC = new FileToDC();
        // A DB2 JDBC URL; with type "number", an empty value is expected to stay an empty string
        // instead of becoming null as in the MSSQL numeric case.
        Database database = new Database("jdbc:db2://localhost:50005/falcon", null,  null, null);

        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        dataColumn.setFieldType("number");

		assertEquals("", fileToDC.handleValueForEmptyNumberField(database, dataColumn, ""));
	}

    /**
     * Regression unit test
     * Ensures null is kept as null on DB2 if the field type is number and the import value is null
     */
	public void testHandleValueForEmptyNumberField_DB2NullNumber() {
        FileToDC fileToDC = new FileToDC();
        // Pairs with the DB2 empty-value test: a null input is expected to stay null rather than
        // turn into an empty string.
        Database database = new Database("jdbc:db2://localhost:50005/falcon", null,  null, null);

        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        dataColumn.setFieldType("number");

        assertNull(fileToDC.handleValueForEmptyNumberField(database, dataColumn, null));
	}

    /**
     * Regression unit test
     * Ensures an empty string is returned on Oracle if the field type is number and the import value is empty
     */
	public void testHandleValueForEmptyNumberField_OracleEmptyNumber() {
        FileToDC fileToDC = new FileToDC();
        // An Oracle thin-driver URL; it is expected to behave like the DB2 case above, returning
        // an empty input unchanged.
        Database database = new Database("jdbc:oracle:thin:@localhost:1521:orcl", null,  null, null);

        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        dataColumn.setFieldType("number");

		assertEquals("", fileToDC.handleValueForEmptyNumberField(database, dataColumn, ""));
	}

    /**
     * Regression unit test
     * Ensures null is kept as null on Oracle if the field type is number and the import value is null
     */
	public void testHandleValueForEmptyNumberField_OracleNullNumber() {
        FileToDC fileToDC = new FileToDC();
        // Null in gives null out on Oracle as well, so only an empty string is ever changed, and
        // only in the MSSQL numeric case.
        Database database = new Database("jdbc:oracle:thin:@localhost:1521:orcl", null,  null, null);

        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        dataColumn.setFieldType("number");

        assertNull(fileToDC.handleValueForEmptyNumberField(database, dataColumn, null));
	}

    /**
     * Regression unit test
     * Ensures an empty string is returned on MSSQL if the field type is nvarchar and the import value is empty
     */
    public void testHandleValueForEmptyNumberField_MssqlEmptyNVarChar() {
        FileToDC fileToDC = new FileToDC();
        Database database = new Database("jdbc:jtds:sqlserver://localhost:1433/falcon", null,  null, null);

        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        // A text type on MSSQL: the empty value is expected to stay unchanged, which shows that
        // only the numeric type triggers the change to null.
        dataColumn.setFieldType("nvarchar");

        assertEquals("", fileToDC.handleValueForEmptyNumberField(database, dataColumn, ""));
    }

    /**
     * Regression unit test
     * Ensures an empty string is returned on DB2 if the field type is varchar2 and the import value is empty
     */
    public void testHandleValueForEmptyNumberField_DB2EmptyVarChar2() {
        FileToDC fileToDC = new FileToDC();
        Database database = new Database("jdbc:db2://localhost:50005/falcon", null,  null, null);

        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        // varchar2 paired with a DB2 URL; the empty value is expected to come back unchanged.
        dataColumn.setFieldType("varchar2");

        assertEquals("", fileToDC.handleValueForEmptyNumberField(database, dataColumn, ""));
    }

    /**
     * Regression unit test
     * Ensures an empty string is returned on Oracle if the field type is varchar2 and the import value is empty
     */
    public void testHandleValueForEmptyNumberField_OracleEmptyVarChar2() {
        FileToDC fileToDC = new FileToDC();
        Database database = new Database("jdbc:oracle:thin:@localhost:1521:orcl", null,  null, null);

        DataMap.DataColumn dataColumn = new DataMap.DataColumn();
        // varchar2 on Oracle; the empty value is expected to come back unchanged, as in the DB2
        // text case.
        dataColumn.setFieldType("varchar2");

        assertEquals("", fileToDC.handleValueForEmptyNumberField(database, dataColumn, ""));
    }
}
