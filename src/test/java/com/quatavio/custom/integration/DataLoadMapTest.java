/*
 * Checks that DataLoadMap.createDataMap builds a data map from a staging description with a "gui"
 * object and a "staging" object (table name and column list), together with module and business
 * object names and ids. It then asserts that the result carries the staging table name, the names
 * and ids passed in, and a fieldMaps array.
 */
package com.quatavio.custom.integration;

import junit.framework.TestCase;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

public class DataLoadMapTest extends TestCase {

	public void testCreateDataMap() throws Exception {
		DataLoadMap dlMap = new DataLoadMap();
		JSONObject dataStaging = new JSONObject();
		String moduleName = "Geography";
		Long moduleId = 11111L;
		String boName = "triWorldRegion";
		Long boId = 22222L;
		
		JSONObject jsonGui = new JSONObject();
		jsonGui.put("id", 12345L);
		jsonGui.put("name", "testGui");
		jsonGui.put("label", "testLabel");
		dataStaging.put("gui", jsonGui);
		
		JSONObject json = new JSONObject();
		json.put("tableName", "S_TRIGEOGRAPHY");
		String[] stagingTableColumns = new String[] { "COLUMN1", "COLUMN2" };
		JSONArray jsonArr = new JSONArray();
		for (String s : stagingTableColumns) {
			jsonArr.add(s);
		}
		json.put("columns", jsonArr);
		dataStaging.put("staging", json);
		
		boolean dcPath = true;
		
		// dcPath is passed as true, but the test checks only that fieldMaps exists, not what it
		// holds.
		JSONObject dataMap = dlMap.createDataMap(dataStaging, moduleName, moduleId, boName, boId, dcPath);
		
		assertNotNull(dataMap);
		
		String staging_name = dataMap.getString("stagingName");
		String module_name = dataMap.getString("moduleName");
		String bo_name = dataMap.getString("boName");
		// Ids are read with getString and parsed to Long, so they compare with the Long inputs
		// 11111 and 22222.
		Long module_id = Long.valueOf(dataMap.getString("moduleId"));
		Long bo_id = Long.valueOf(dataMap.getString("boId"));
		JSONArray fieldMaps = dataMap.getJSONArray("fieldMaps");
		
		// stagingName is expected to come from staging.tableName, S_TRIGEOGRAPHY, not from the
		// module name.
		assertEquals(staging_name, "S_TRIGEOGRAPHY");
		assertEquals(module_name, moduleName);
		assertEquals(bo_name, boName);
		assertEquals(module_id, moduleId);
		assertEquals(bo_id, boId);
		assertNotNull(fieldMaps);
		
	}

}
