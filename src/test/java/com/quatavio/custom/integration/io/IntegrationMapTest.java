/*
 * Tests IntegrationMap's JSON conversions, staging-table lookup, map saving and module-name
 * trimming, using JUnit 3 and EasyMock. Collaborators are replaced in two ways: EasyMock partial
 * mocks, where only the listed methods are stubbed and everything else runs real code, and the
 * inner MockIntegrationMap subclass, which overrides the getters IntegrationMap uses to obtain its
 * ContentService, Database and IntegrationObject. Every mock-based test follows the same order:
 * record expectations, call replay, then exercise the code. A mock that is not replayed records
 * calls instead of answering them.
 */
package com.quatavio.custom.integration.io;

import com.quatavio.custom.integration.QuatavioWSMock;
import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.db.StagingTableColumn;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.Transition;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.dto.gui.Field;
import com.quatavio.ws.dto.gui.GUI;
import com.quatavio.ws.dto.gui.Section;
import com.quatavio.ws.dto.gui.Tab;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

import org.apache.wink.json4j.JSON;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.easymock.EasyMock;
import org.easymock.IAnswer;

public class IntegrationMapTest extends TestCase {

	public void testTransformGuiToJSTreeJSON() throws JSONException{
		//setup
		IntegrationMap map = new IntegrationMap();
		GUI gui = this.getGui();		
		
		// The GUI built by getGui has one tab, two sections and two fields per section, so the
		// tree conversion must handle nested arrays at every level.
		JSONArray json = map.transformGuiToJSTreeJSON(gui);
		assertNotNull(json);
		try{
			// The result is serialized and parsed back to prove the output is well-formed JSON.
			// Any parse exception becomes a test failure carrying the exception's message.
			String s = json.toString();
			JSON.parse(new StringReader(s));
		}catch(Exception e){
			fail(e.getMessage());
		}
	}
	
	public void testTransformActionsToJSON() throws JSONException{
		//setup
		Transition trans[] = new Transition[2];
		Transition t = new Transition();
		t.setAction("triCreate");
		t.setLabel("Create");
		trans[0] = t;
		
		t = new Transition();
		t.setAction("triActivate");
		t.setLabel("Activate");
		trans[1] = t;
				
		IntegrationMap map = new IntegrationMap();
		JSONObject json = map.transformActionsToJSON(trans);
		assertNotNull(json);
		try{
			String s = json.toString();
			JSON.parse(new StringReader(s));
		}catch(Exception e){
			fail(e.getMessage());
		}
	}
	
	public void testTransformDataMapToJSON(){
		IntegrationMap map = new IntegrationMap();
		
		try {
			// The path is relative, so the test only finds the file when run from the project
			// root. A missing file throws FileNotFoundException, which the outer catch turns into
			// a failure.
			InputStream is = new FileInputStream(
					new File(
					"src/test/resources/com/quatavio/custom/integration/test.txt"));
			assertNotNull(is);			
			
			try {
				// The stream is handed to transformDataMapToJSON and this test never closes it.
				JSONObject data = map.transformDataMapToJSON(is);
				assertNotNull(data);
				String s = data.toString();
				JSON.parse(new StringReader(s));				
			}catch(Exception e) {
				fail(e.getMessage());
			}
		}catch(IOException ex) {
			fail(ex.getMessage());	
		}
	}
	
	public void testGetGui() throws Exception {
		
		Long boId = 11111L;
		String boName = null;
		String moduleName = null;
		Long recordId = 22222L;
		Long guiId = 123L;
		
		// Partial mock: only getId, getName and getLabel are stubbed. Each expectation defaults to
		// a single call, so the code under test must read each property once.
		GUI mockGui = EasyMock.createMockBuilder(GUI.class)
								.addMockedMethod("getId")
								.addMockedMethod("getName")
								.addMockedMethod("getLabel")
								.createMock();
		EasyMock.expect(mockGui.getId()).andReturn(guiId);
		EasyMock.expect(mockGui.getName()).andReturn("SomeGuiName");
		EasyMock.expect(mockGui.getLabel()).andReturn("SomeGuiLabel");
		
		QuatavioWSMock mockClient = EasyMock.createMockBuilder(QuatavioWSMock.class)
												.addMockedMethod("getDefaultGuiId")
												.addMockedMethod("getGUI")
												.createMock();		
		
		EasyMock.expect(mockClient.getDefaultGuiId(boId)).andReturn(guiId);
		// The expectation matches only the GUI id returned by getDefaultGuiId together with -1L as
		// the second argument. Any other arguments make the mock throw.
		EasyMock.expect(mockClient.getGUI(guiId,-1L)).andReturn(mockGui);
		
		// The Class array selects the three-argument getStagingData overload. The two-argument
		// overload and getGuiWithStagingTableData keep their real code.
		IntegrationMap mockIntegrationMap = EasyMock.createMockBuilder(IntegrationMap.class)
														.addMockedMethod("getStagingData", new Class[] {String.class, String.class, Long.class})
														.createMock();
		
		JSONObject jsonObjectStagingDataToTest = new JSONObject();
		jsonObjectStagingDataToTest.put("testKey", "SomeValue");
		
		// boName and moduleName are null, so the stub matches only when the real code forwards
		// those nulls unchanged along with recordId.
		EasyMock.expect(mockIntegrationMap.getStagingData(boName, moduleName, recordId)).andReturn(jsonObjectStagingDataToTest);
		
		EasyMock.replay(mockGui);
		EasyMock.replay(mockClient);
		EasyMock.replay(mockIntegrationMap);
		
		// The client field is assigned directly, after replay, so getGuiWithStagingTableData talks
		// to the mocked web service.
		mockIntegrationMap.client = mockClient;
		
		JSONObject jsonObject = mockIntegrationMap.getGuiWithStagingTableData(boId, boName, moduleName, recordId);
		
		JSONObject jsonObjectGui = jsonObject.getJSONObject("gui");
		JSONObject jsonObjectStagingData = jsonObject.getJSONObject("staging");
		
		// assertEquals compares objects here, so the stored id must be a Long equal to 123, not an
		// Integer or a String.
		assertEquals("Incorrect Gui Id.", guiId, jsonObjectGui.get("id"));
		assertEquals("Incorrect Gui Name.", "SomeGuiName", jsonObjectGui.get("name"));
		assertEquals("Incorrect Gui Label.", "SomeGuiLabel", jsonObjectGui.get("label"));
		
		// The staging object must be the stubbed JSONObject's content placed under the "staging"
		// key, next to the "gui" object.
		assertEquals("Incorrect Staging Data.", "SomeValue", jsonObjectStagingData.get("testKey"));
	}
	
	public void testGetStagingData() throws Exception {
		
		QuatavioWS client = new QuatavioWSMock();
		MockHttpServletRequest request = new MockHttpServletRequest();
		Map<String, Object> hmap = new HashMap<String, Object>();
		
		// The request parameter holds an Integer 999, while the staging lookup itself is driven
		// only by the name arguments.
		hmap.put("recordId", 999);
		request.setParamMap(hmap);
				
		MockHttpServletResponse response = new MockHttpServletResponse();
		
		Database mockDatabase = EasyMock.createMockBuilder(Database.class)
											.addMockedMethod("getStagingTableName")
											.addMockedMethod("getStagingTableColumnList")
											.createMock();
		
		List<StagingTableColumn> stagingTableColumns = new ArrayList<StagingTableColumn>();
		StagingTableColumn stagingTableColumn1 = new StagingTableColumn("SomeStagingTableName", "TestColumn1", "TestColumnType1");
		StagingTableColumn stagingTableColumn2 = new StagingTableColumn("SomeStagingTableName", "TestColumn2", "TestColumnType2");
			
		stagingTableColumns.add(stagingTableColumn1);
		stagingTableColumns.add(stagingTableColumn2);
		
		// The mock answers only for the pair ("Organization", "Organization"). The returned table
		// name then has to be passed on to getStagingTableColumnList.
		EasyMock.expect(mockDatabase.getStagingTableName("Organization", "Organization")).andReturn("SomeStagingTableName");
		EasyMock.expect(mockDatabase.getStagingTableColumnList("SomeStagingTableName")).andReturn(stagingTableColumns);
		
		EasyMock.replay(mockDatabase);
		
		MockIntegrationMap mapMockIntegrationMap = new MockIntegrationMap(client, request, response, mockDatabase);
		
		// This calls the two-argument overload. testGetStagingDataDL checks the same result
		// through the overload that also takes a record id.
		JSONObject json = mapMockIntegrationMap.getStagingData("Organization", "Organization");
		
		assertEquals("The staging table name is incorrect.", "SomeStagingTableName", json.get("tableName"));
		
		JSONArray jsonColumnNameArrForValidation = new JSONArray();
		jsonColumnNameArrForValidation.add("TestColumn1");
		jsonColumnNameArrForValidation.add("TestColumn2");
		// Column names are compared as a whole array, so they must appear in the same order as the
		// column list returned by the mock.
		assertEquals("The staging table column names are incorrect.", jsonColumnNameArrForValidation, json.get("columns"));
		
		JSONArray jsonColumnTypeArrForValidation = new JSONArray();
		jsonColumnTypeArrForValidation.add("TestColumnType1");
		jsonColumnTypeArrForValidation.add("TestColumnType2");				
		assertEquals("The staging table column types are incorrect.", jsonColumnTypeArrForValidation, json.get("columnTypes"));
	}
	
	/**
	 * Non-static inner subclass that injects collaborators by overriding IntegrationMap's getter
	 * methods rather than through real lookups.
	 */
	class MockIntegrationMap extends IntegrationMap {
		
		private ContentService contentService;
		private Database database;
		
        /**
         * Used by the save tests. The implicit no-arg super constructor runs, and database stays
         * null.
         */
        MockIntegrationMap(ContentService contentService){
			this.contentService = contentService;
		}
        
        public MockIntegrationMap(QuatavioWS client,
								HttpServletRequest request,
								HttpServletResponse response,
								Database database) {
        	// Used by the staging tests. contentService stays null, so only database-based paths
        	// may be exercised with this constructor.
        	super(client, request, response);
        	this.database = database;
        }	
		
		@Override
		ContentService getContentService(){
			return this.contentService;
		}
		
		@Override
		Database getDatabase(IntegrationObject io){
			return this.database;
		}

		@Override
		protected IntegrationObject getIntegrationObject(Long recordId){
			IntegrationObject io = new IntegrationObject();
			io.setRecordId(recordId);
			io.setIntegrationType("File to DC");
			return io;
		};
	
	}
	
	public void testGetStagingDataDL() throws Exception {
		
		QuatavioWS client = new QuatavioWSMock();
		MockHttpServletRequest request = new MockHttpServletRequest();
		Map<String, Object> hmap = new HashMap<String, Object>();
		
		hmap.put("recordId", 999);
		request.setParamMap(hmap);
				
		MockHttpServletResponse response = new MockHttpServletResponse();
		
		// This record id differs from the request parameter 999. The three-argument overload
		// should therefore use the argument, not the request.
		Long recordId = 11111L;
		
		Database mockDatabase = EasyMock.createMockBuilder(Database.class)
											.addMockedMethod("getStagingTableName")
											.addMockedMethod("getStagingTableColumnList")
											.createMock();
		
		List<StagingTableColumn> stagingTableColumns = new ArrayList<StagingTableColumn>();
		StagingTableColumn stagingTableColumn1 = new StagingTableColumn("SomeStagingTableName", "TestColumn1", "TestColumnType1");
		StagingTableColumn stagingTableColumn2 = new StagingTableColumn("SomeStagingTableName", "TestColumn2", "TestColumnType2");
			
		stagingTableColumns.add(stagingTableColumn1);
		stagingTableColumns.add(stagingTableColumn2);
		
		EasyMock.expect(mockDatabase.getStagingTableName("Organization", "Organization")).andReturn("SomeStagingTableName");
		EasyMock.expect(mockDatabase.getStagingTableColumnList("SomeStagingTableName")).andReturn(stagingTableColumns);
		
		EasyMock.replay(mockDatabase);
		
		MockIntegrationMap mapMockIntegrationMap = new MockIntegrationMap(client, request, response, mockDatabase);
		
		JSONObject json = mapMockIntegrationMap.getStagingData("Organization", "Organization", recordId);
		
		assertEquals("The staging table name is incorrect.", "SomeStagingTableName", json.get("tableName"));
		
		JSONArray jsonColumnNameArrForValidation = new JSONArray();
		jsonColumnNameArrForValidation.add("TestColumn1");
		jsonColumnNameArrForValidation.add("TestColumn2");
		assertEquals("The staging table column names are incorrect.", jsonColumnNameArrForValidation, json.get("columns"));
		
		JSONArray jsonColumnTypeArrForValidation = new JSONArray();
		jsonColumnTypeArrForValidation.add("TestColumnType1");
		jsonColumnTypeArrForValidation.add("TestColumnType2");				
		assertEquals("The staging table column types are incorrect.", jsonColumnTypeArrForValidation, json.get("columnTypes"));
	}	
	
	
	public void testSaveDataMap() throws Exception {
		
		// A one-element array lets the anonymous IAnswer set a flag, because a captured local
		// variable cannot be reassigned from inside it.
		final boolean[] saveBinaryCalledWithExpectedParameters = new boolean[] { false };
		
		final IntegrationObject ioForTest = new IntegrationObject();
		ioForTest.setRecordId(12345L);

		ContentService mockContentService = EasyMock.createMockBuilder(ContentService.class)
				 										 	.addMockedMethod("saveBinaryField", new Class[] {Long.class, String.class, String.class})
				 										 	.createMock();
		
		// Expected exactly once with record id 12345, field name "triIntegrationMapBI" and the map
		// text as content. The answer sets the flag and reports status "Success".
		EasyMock.expect(mockContentService.saveBinaryField(12345L, "triIntegrationMapBI", "SomeDataMap")).andAnswer(new IAnswer<Response>(){
	
			@Override
			public Response answer() throws Throwable {
				saveBinaryCalledWithExpectedParameters[0] = true;
				Response response = new Response();
				response.setStatus("Success");
				return response;
			}}).once();
		
		EasyMock.replay(mockContentService);
		
		// Built with the ContentService-only constructor, so getContentService returns the mock.
		MockIntegrationMap mockIntegrationMap = new MockIntegrationMap(mockContentService);
	
		mockIntegrationMap.saveDataMap("SomeDataMap", 12345L);
		assertTrue("ContentService.saveBinary was not correctly called", saveBinaryCalledWithExpectedParameters[0]);
	}
	
	public void testSaveDataMapThatFailsThrows() throws Exception {
		ContentService mockContentService = EasyMock.createMockBuilder(ContentService.class)
				.addMockedMethod("saveBinaryField", new Class[] {Long.class, String.class, String.class}).createMock();
		Response response = new Response();
		response.setStatus("Failed");
		// A "Failed" status is returned to check that saveDataMap turns an unsuccessful save into
		// an exception.
		EasyMock.expect(mockContentService.saveBinaryField(12345L, "triIntegrationMapBI", "SomeDataMap")).andReturn(response);
		EasyMock.replay(mockContentService);
		try {
			new MockIntegrationMap(mockContentService).saveDataMap("SomeDataMap", 12345L);
			// fail throws an AssertionFailedError, which is not an IOException. It escapes the
			// catch and fails the test when no exception was thrown.
			fail("the save failed");
		} catch (IOException e) {
			// Only the message prefix is checked, so any detail appended after it is allowed.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error: Could not save binary content"));
		}
	}

	public void testSaveMap_DATA_MAP() throws Exception {
		
		final boolean[] saveBinaryCalledWithExpectedParameters = new boolean[] { false };
		
		final IntegrationObject ioForTest = new IntegrationObject();
		ioForTest.setRecordId(12345L);

		ContentService mockContentService = EasyMock.createMockBuilder(ContentService.class)
				 										 	.addMockedMethod("saveBinaryField", new Class[] {Long.class, String.class, String.class})
				 										 	.createMock();
		
		EasyMock.expect(mockContentService.saveBinaryField(12345L, "triIntegrationMapBI", "SomeDataMap")).andAnswer(new IAnswer<Response>(){
	
			@Override
			public Response answer() throws Throwable {
				saveBinaryCalledWithExpectedParameters[0] = true;
				Response response = new Response();
				response.setStatus("Success");
				return response;
			}}).once();
		
		EasyMock.replay(mockContentService);
		
		MockIntegrationMap mockIntegrationMap = new MockIntegrationMap(mockContentService);		
		JSONObject jsonObject = new JSONObject();
		
		// Passing true selects the data map field "triIntegrationMapBI". The success message is
		// written into the JSONObject supplied by the caller.
		mockIntegrationMap.saveMap("SomeDataMap", 12345L, true, jsonObject);
		
		assertTrue("ContentService.saveBinary was not correctly called", saveBinaryCalledWithExpectedParameters[0]);
		assertEquals("Message is incorrect.", "Success! File saved correctly.", jsonObject.get("message"));
		
	}
	
	public void testSaveMap_RESPONSE_MAP() throws Exception {
		
		final boolean[] saveBinaryCalledWithExpectedParameters = new boolean[] { false };
		
		final IntegrationObject ioForTest = new IntegrationObject();
		ioForTest.setRecordId(12345L);

		ContentService mockContentService = EasyMock.createMockBuilder(ContentService.class)
				 										 	.addMockedMethod("saveBinaryField", new Class[] {Long.class, String.class, String.class})
				 										 	.createMock();
		
		EasyMock.expect(mockContentService.saveBinaryField(12345L, "triIntegrationResponseMapBI", "SomeDataMap")).andAnswer(new IAnswer<Response>(){
	
			@Override
			public Response answer() throws Throwable {
				saveBinaryCalledWithExpectedParameters[0] = true;
				Response response = new Response();
				response.setStatus("Success");
				return response;
			}}).once();
		
		EasyMock.replay(mockContentService);
		
		MockIntegrationMap mockIntegrationMap = new MockIntegrationMap(mockContentService);		
		JSONObject jsonObject = new JSONObject();
		
		// Passing false selects "triIntegrationResponseMapBI" instead. The content and the success
		// message are the same as in the data-map case.
		mockIntegrationMap.saveMap("SomeDataMap", 12345L, false, jsonObject);
		
		assertTrue("ContentService.saveBinary was not correctly called", saveBinaryCalledWithExpectedParameters[0]);
		assertEquals("Message is incorrect.", "Success! File saved correctly.", jsonObject.get("message"));
		
	}
	
	/**
	 * Builds a fixed GUI with id 999: one tab holding two sections, each with two fields, for four
	 * fields in total.
	 */
	private GUI getGui(){
		Section s[] = new Section[2];
		s[0] = this.getSection();
		// getSection builds a new Section each time, so both entries are distinct objects that
		// carry identical names and labels.
		s[1] = this.getSection();
		
		Tab t = new Tab();
		t.setId(1L);
		t.setLabel("tabLabel");
		t.setName("tabName");		
		t.setSections(s);
		
		Tab[] tabs = new Tab[1];
		tabs[0] = t;
		
		GUI gui = new GUI();
		gui.setId(999L);
		gui.setLabel("guiLabel");
		gui.setName("guiName");		
		gui.setTabs(tabs);
		
		return gui;
	}
	
	private Section getSection(){		
		
		Section s = new Section();
		s.setGuiSectionName("sectionName");
		s.setLabel("sectionLabel");
		s.setType("sectionType");
		s.setFields(this.getFields(2));
		
		return s;
	}
	
	/**
	 * Produces count fields named fieldName0 up to fieldName(count-1), all read-only and required.
	 * Passing zero yields an empty array.
	 */
	private Field[] getFields(int count){
		Field[] f = new Field[count];		
		for (int i = 0; i < count; i++){
			Field temp = new Field();
			temp.setName("fieldName"+i);
			temp.setLabel("fieldLabel"+i);
			temp.setSectionName("sectionName");
			temp.setReadOnly(true);
			temp.setRequired(true);
			f[i] = temp;
		}
		
		return f;
	}
	
	public void testHandleModuleNameForExtraCharacters(){
		IntegrationMap integrationMap = new IntegrationMap();
		// A trailing space must be stripped, and a name that is already clean must come back
		// unchanged.
		assertEquals("Module name not correclty handled.", "System", integrationMap.handleModuleNameForExtraCharacters("System "));
		assertEquals("Module name not correclty handled.", "System", integrationMap.handleModuleNameForExtraCharacters("System"));		
	}
	
}
