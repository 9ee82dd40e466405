/*
 * Drives JSONUtils with a mock web-service client whose dummy query result feeds a
 * QuatavioResultSet, checking servlet printing, single-row conversion, dotted-path lookup, and
 * metric and localized query output. JUnit 3 builds a fresh instance for each test method, so the
 * client, result set and query result held in fields are never shared between tests. setUp loads
 * the dummy result first, and the row tests then populate the result set from it and advance it
 * before reading a row. The query tests instead go through the mock client and read values back
 * with JSONUtils.getJSONPathValue.
 */
package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.QuatavioWSMock;
import com.quatavio.custom.integration.io.MockHttpServletResponse;
import com.quatavio.custom.integration.service.query.QueryFilter;
import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.service.query.wrapper.QueryResultWrapper;
import com.quatavio.ws.dto.QueryResult;

import java.io.IOException;

import junit.framework.TestCase;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class JSONUtilsTest extends TestCase {

	/**
	 * Passed to creatQuery, where true makes the query call markLocalized.
	 */
	private static final boolean LOCALIZED = true;
	private static final boolean NOT_LOCALIZED = false;
	/**
	 * The same mock serves dummyData in setUp and the queries made by getMetricQueryAsJSON and
	 * getQueryLocalizedAsJSON.
	 */
	QuatavioWSMock client = new QuatavioWSMock();
	QuatavioResultSet trs = new QuatavioResultSet(client);

	/**
	 * Stays null if dummyData throws, because setUp only prints the exception.
	 */
	QueryResult qr = null;
	
	/**
	 * Loads the dummy query result from the mock client.
	 */
	@Override
	public void setUp() {
		try {
			qr = client.dummyData(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}    

	
	/**
	 * Passing debug as true also sends the written string through ClassLoaderUtils.Log; only
	 * non-null output is asserted.
	 */
	public void testPrint() throws JSONException, IOException {
		// create a mock response object
	    MockHttpServletResponse response = new MockHttpServletResponse();
		JSONObject json = new JSONObject();
		json.put("test","hello");
		json.put("ing", "world");

		// call the method to be tested/mocked
		JSONUtils.print(false, response, json, true);

		// get the output and test the string
	    String s = response.toString();
	    assertNotNull(s);
	}

	public void testJsonResultSetRowToJSON() throws Exception {
		// The row set must be populated and advanced with next before getRow reads the current
		// row.
		trs.populateRowSet(new QueryResultWrapper(qr));
		trs.next();
		// get the row data object to test with
		QuatavioRow row = trs.getRow();
		// With a null data map, the header holds only the row's data labels, with no _DISPLAY
		// entries and no default-value names.
		JSONObject json = JSONUtils.resultSetRowToJson(row, true, null);
	    assertNotNull(json);
	    JSONArray header = json.getJSONArray("header");
	    assertNotNull(header);
	    // recordId and boId go into each data object but never into the header, so 3 is the dummy
	    // row's count of data labels.
	    assertEquals("header was not 3", 3, header.size());
	    
	    JSONArray data = json.getJSONArray("data");
	    assertNotNull(data);
	    // One row in gives exactly one data object.
	    assertEquals("data was not 1", 1, data.size());
	}
	
	public void testGetXPathValue() throws Exception {
		trs.populateRowSet(new QueryResultWrapper(qr));
		trs.next();
		// get the row data object to test with
		QuatavioRow row = trs.getRow();
		JSONObject json = JSONUtils.resultSetRowToJson(row, true, null);
		assertNotNull(json);
		// The path splits on dots into "data[0]" and "id"; processPathPart reads index 0 of the
		// array "data", then recurses with "id" on that element.
		String recordId = String.valueOf(JSONUtils.getJSONPathValue(json, "data[0].id"));
		assertEquals("123456", recordId);

		// The String overload parses the text back into a JSONObject first, so the lookup must
		// give the same id.
		recordId = String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[0].id"));
		assertEquals("123456", recordId);
	}

	public void testGetXPathValueEndingInAnArrayElement() throws Exception {
		// The array mixes an object and a plain string to test both kinds of element.
		JSONObject json = new JSONObject("{\"data\": [{\"id\": \"123456\"}, \"last\"]}");
		// When the bracketed part is the last one, the element is returned as it is, without a
		// cast to JSONObject, so a string element works.
		assertEquals("last", JSONUtils.getJSONPathValue(json, "data[1]"));
		assertEquals("123456", ((JSONObject) JSONUtils.getJSONPathValue(json, "data[0]")).getString("id"));
	}
	
	public void testMetricQueryAsJSON() throws Exception {
		// getMetricQueryAsJSON sets the metric flag on the query before sending it.
		JSONObject json = new JSONUtils().getMetricQueryAsJSON(client, creatQuery(NOT_LOCALIZED));

		
		/*
		 * 0- {"headCountA": "111111","recordId": "111","header": ["Head Count A","string-1","number-1","yesno-1","headCountB","headCountC"],
		 * "data": [{"recordId": "111","headCountA": "111111","headCountB": "222222","headCountC": "333333","color": "yellow"},{"recordId": "222",
		 * "headCountA": "444444","headCountB": "555555","headCountC": "666666","color": "green"}],"continueToken": "912739890h021986069f821lll282p817l1L12h12l",
		 * "totalRows": 1}
		 */
		assertEquals("Incorrect Record Id.", "111",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[0].recordId")));
		assertEquals("Incorrect Aggregate Value.", "111111",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[0].headCountA")));
		assertEquals("Incorrect Aggregate Value.", "222222",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[0].headCountB")));
		assertEquals("Incorrect Aggregate Value.", "333333",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[0].headCountC")));
		// The colour comes from the row's threshold colour code or icon URL, each mapped to a
		// colour name.
		assertEquals("Incorrect Color.", "yellow",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[0].color")));
		
		assertEquals("Incorrect Record Id.", "222",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[1].recordId")));
		assertEquals("Incorrect Aggregate Value.", "444444",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[1].headCountA")));
		assertEquals("Incorrect Aggregate Value.", "555555",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[1].headCountB")));
		assertEquals("Incorrect Aggregate Value.", "666666",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[1].headCountC")));
		assertEquals("Incorrect Color.", "green",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[1].color")));

	}
	
	public void testQueryLocalizedAsJSON() throws Exception {
		// The localized path gives each value a second key, its label plus "_DISPLAY", that holds
		// the display value.
		JSONObject json = new JSONUtils().getQueryLocalizedAsJSON(client, creatQuery(LOCALIZED));

		/*
		 * 0- {"recordId": "111","boId": "123456","header": ["name","string-1","string-1_DISPLAY","number-1","number-1_DISPLAY","yesno-1","yesno-1_DISPLAY"],
		 * "data": [{"recordId": "111","boId": "123456","name": "Hotel","name_DISPLAY": "Hotel","string-1": "Hilton","string-1_DISPLAY": "Hilton","number-1": "1",
		 * "number-1_DISPLAY": "1",    "yesno-1": "false",    "yesno-1_DISPLAY": "No",    "color": "yellow"}],    
		 * "continueToken": "912739890h21c986069f821lll232p817l1L12h12l",
		 * "totalRows": 2}
		 */

		assertEquals("Incorrect display value.", "Hotel",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[0].name_DISPLAY")));
		// The internal value stays under the plain label.
		assertEquals("Incorrect internal value.", "Hotel",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[0].name")));

		assertEquals("Incorrect display value.", "Office",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[1].name_DISPLAY")));
		assertEquals("Incorrect internal value.", "Office",String.valueOf(JSONUtils.getJSONPathValue(json.toString(), "data[1].name")));
	}
	
	
	/**
	 * Builds a non-dynamic query of size 999 with one filter.
	 */
	private static QuatavioQuery creatQuery(boolean isLocalized) {
		QuatavioQuery query = new QuatavioQuery();
		query.setDynamic(false);
		query.setQueryName("SomeQueryName");
		query.setModuleName( "Location");
		query.setBoNames(new String[] { "triBuilding" });
		query.setSize(999);
		if(isLocalized){query.markLocalized();}
		query.addFilter(new QueryFilter("General", "triNameTX", "SomeValue"));
		return query;
	}

}
