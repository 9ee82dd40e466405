/*
 * Drives the connector's request handler end to end. Each test passes name/value pairs to call,
 * which fills a mock request, runs Integration.execute with the shared client and returns the text
 * written to the mock response. Assertions check exact or partial output for the listing actions,
 * map storage, queries in each output format, continuation tokens, metric queries, DataConnect
 * checks, time zones and running an integration by name. The expected strings rely on the records
 * behind client, such as three buildings and the Integration Object records 1001, 1002 and 1013.
 */
package com.quatavio.custom;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.wink.json4j.JSONObject;

import com.quatavio.custom.integration.PlatformTestCase;
import com.quatavio.custom.integration.Version;
import com.quatavio.custom.integration.io.MockHttpServletRequest;
import com.quatavio.custom.integration.io.MockHttpServletResponse;

/**
 * The connector's jobs through Integration.execute, as the platform calls it for an HTTP request,
 * on the stand-in platform's seed.
 */
public class ConnectorJobTest extends PlatformTestCase {

	private static final String BUILDINGS = "triBuilding - Integration - Buildings";
	private static final String BY_STATUS = "triBuilding - Metric - Buildings by Status";
	/**
	 * Integration Object record whose id narrows the listings to modules and business objects with
	 * staging tables, and for which checkDc answers true.
	 */
	private static final Long FILE_TO_DC_IO = 1013L;

	/** Runs the connector with the given parameter name/value pairs and returns what it wrote. */
	private String call(Object... params) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// Parameters alternate name and value, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last name; a repeated name keeps the later value,
		// and a null value is stored as is.
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1]);
		}
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParamMap(map);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A new Integration on each call, so only data stored through client carries over between
		// calls, as saveMap followed by getMap needs.
		new Integration().execute(client, request, response);
		return response.toString();
	}

	public void testVersion() throws Exception {
		// With no parameters at all the handler answers with the version string alone.
		assertEquals(Version.getVersion(), call());
	}

	public void testModulesBosAndForms() throws Exception {
		assertTrue(call("action", "getMods").contains("{\"name\":\"Location\",\"id\":6}"));
		assertEquals("{\"data\":[{\"name\":\"triBuilding\",\"id\":61}]}", call("action", "getBos", "modName", "Location"));
		assertEquals("{\"data\":[{\"name\":\"triBuilding\",\"id\":161,\"label\":\"Building\"}]}",
				call("action", "getGuis", "modName", "Location", "boName", "triBuilding"));
		String gui = call("action", "getGui", "guiId", 161);
		assertTrue(gui, gui.startsWith("{\"guiLabel\":\"Building\",\"guiName\":\"triBuilding\",\"guiId\":161,\"tabs\":[{\"name\":\"General\""));
		assertTrue(gui, gui.contains("{\"name\":\"triNameTX\",\"readOnly\":false,\"label\":\"Name\",\"required\":true}"));
		String tree = call("action", "getGuiTree", "guiId", 161);
		assertTrue(tree, tree.startsWith("[{\"data\":\"<b>Building<\\/b> (triBuilding) [161]\""));
		assertTrue(tree, tree.contains("\"name\":\"triStatusCL\",\"rel\":\"field\",\"section\":\"General\""));
		assertTrue(call("action", "getActions", "guiId", 111).contains("{\"action\":\"triExecute\",\"label\":\"Execute\"}"));
	}

	public void testFileToDcShowsOnlyStagedBos() throws Exception {
		// Passing recordId 1013 lists only Location; Document has no staged business object, so
		// its list is empty.
		assertEquals("{\"data\":[{\"name\":\"Location\",\"id\":6}]}", call("action", "getMods", "recordId", FILE_TO_DC_IO));
		assertEquals("{\"data\":[]}", call("action", "getBos", "modName", "Document", "recordId", FILE_TO_DC_IO));
		JSONObject staging = new JSONObject(call("action", "getGuis", "modName", "Location", "boName", "triBuilding", "recordId",
				FILE_TO_DC_IO)).getJSONObject("staging");
		// getGuis adds a staging object for that record, naming the table and its columns in
		// order.
		assertEquals("S_TRIBUILDING", staging.getString("tableName"));
		assertEquals("TRINAMETX", staging.getJSONArray("columns").getString(8));
	}

	public void testMapsAreStoredAndReadBack() throws Exception {
		String dataMap = "{\"boName\":\"triBuilding\",\"fieldMaps\":[{\"name\":\"triNameTX\",\"external\":\"NAME\"}]}";
		String responseMap = "{\"responseType\":\"JSON\",\"fieldMaps\":[{\"name\":\"triCityTX\",\"external\":\"$.city\"}]}";
		// saveRMap takes the response map under the same parameter name, dataMap.
		assertEquals("{\"message\":\"Success! File saved correctly.\"}", call("action", "saveMap", "recordId", 1002, "dataMap", dataMap));
		assertEquals("{\"message\":\"Success! File saved correctly.\"}",
				call("action", "saveRMap", "recordId", 1002, "dataMap", responseMap));
		// Compared as JSON objects, so key order in the returned text does not matter.
		assertEquals(new JSONObject(dataMap), new JSONObject(call("action", "getMap", "recordId", 1002)));
		assertEquals(new JSONObject(responseMap), new JSONObject(call("action", "getRMap", "recordId", 1002)));
	}

	public void testQueryInEveryFormat() throws Exception {
		// The last slot holds the format; it starts as null and the loop overwrites it with each
		// format name, reusing one array for every call.
		Object[] query = { "action", "query", "query", BUILDINGS, "module", "Location", "bo", "triBuilding", "f", null };
		// Each pair is a format name and a fragment its output must contain; the p formats are
		// indented and the -loc formats carry display values.
		String[][] expected = { { "json", "\"BUILDING_NAME\":\"Main Office\"" }, { "pjson", "\t\"totalRows\": 3" },
				{ "json-loc", "\"BUILDING_NAME_DISPLAY\":\"Main Office\"" }, { "pjson-loc", "\"STATUS_DISPLAY\": \"Inactive\"" },
				{ "xml", "<label><![CDATA[BUILDING_NAME]]></label><value><![CDATA[Main Office]]></value>" },
				{ "pxml", "\n    <result recordId=\"1103\"" }, { "xml-loc", "<results total=\"3\"><result recordId=\"1101\"" },
				{ "pxml-loc", "\n          <field>triCityTX</field>" },
				{ "tab", "# returnedResults:3\ttotalResults:3\tcontinuationToken:\nBUILDING_NAME\tADDRESS\tCITY\tSTATUS\t\n"
						+ "Main Office\t1 Main Street\tSpringfield\tActive\t\n" } };
		for (String[] e : expected) {
			query[query.length - 1] = e[0];
			String out = call(query);
			assertTrue(e[0] + ": " + out, out.contains(e[1]));
		}
	}

	public void testQueryContinuesWithToken() throws Exception {
		// The token taken after two of the three buildings makes the ct call return only the
		// third, Old Depot, without the query name being passed again.
		String ct = client.runNamedQueryMultiBo(null, "Location", "triBuilding", BUILDINGS, null, 1, 2).getContinuationToken()
				.getTokenString();
		assertEquals("# returnedResults:1\ttotalResults:3\tcontinuationToken:\nBUILDING_NAME\tADDRESS\tCITY\tSTATUS\t\n"
				+ "Old Depot\t5 Rail Way\tCapital City\tInactive\t\n", call("action", "query", "ct", ct, "f", "tab"));
		// The same holds for a metric query once metric is true: after the first of two status
		// groups, only Inactive is returned.
		ct = client.runNamedMetricQuery("Location", "triBuilding", BY_STATUS, null, null, 1, 1).getContinuationToken().getTokenString();
		assertEquals("# returnedResults:1\ttotalResults:2\tcontinuationToken:\nSTATUS\tBUILDINGS\t\nInactive\t1\t\n",
				call("action", "query", "ct", ct, "metric", "true", "f", "tab"));
		ct = client.runNamedQueryMultiBo(null, "Location", "triBuilding", BUILDINGS, null, 1, 1).getContinuationToken().getTokenString();
		String xml = call("action", "query", "ct", ct, "f", "xml");
		// In XML the remaining rows are signalled by a continueToken element with the multiBo-
		// prefix.
		assertTrue(xml, xml.contains("<continueToken>multiBo-"));
	}

	public void testMetricQuery() throws Exception {
		assertEquals("# returnedResults:2\ttotalResults:2\tcontinuationToken:\nSTATUS\tBUILDINGS\t\nActive\t2\t\nInactive\t1\t\n",
				call("action", "query", "query", BY_STATUS, "module", "Location", "bo", "triBuilding", "metric", "true", "f", "tab"));
	}

	public void testMissingQueryGivesErrorText() throws Exception {
		// An unknown query name comes back as plain text in the response, not as an exception.
		assertEquals("No query named [No Such Query]", call("action", "query", "query", "No Such Query", "module", "Location"));
	}

	public void testCheckDc() throws Exception {
		assertTrue(call("action", "checkDc", "recordId", FILE_TO_DC_IO).contains(">\ntrue</body>"));
		assertTrue(call("action", "checkDcValidate", "recordId", FILE_TO_DC_IO).contains(">\ntrue</body>"));
		// Record 1001 gives an empty response for both checks.
		assertEquals("", call("action", "checkDc", "recordId", 1001));
		assertEquals("", call("action", "checkDcValidate", "recordId", 1001));
	}

	public void testTimeZones() throws Exception {
		JSONObject zones = new JSONObject(call("action", "getTimeZones"));
		assertTrue(zones.getJSONArray("data").contains("Coordinated Universal Time"));
	}

	public void testIoNameRunsTheIntegration() throws Exception {
		// The integration Buildings to File runs with target/out already created.
		new File("target/out").mkdirs();
		assertEquals("Successful", call("ioName", "Buildings to File"));
		// The run is then checked through the instance query: its row must read Completed followed
		// by 3, 3 and 0.
		String instances = call("action", "query", "query", "triIntegration - get Instances", "module", "triIntegration", "f", "tab");
		assertTrue(instances, instances.contains("\nBuildings to File\tCompleted\t3\t3\t0\t"));
	}

	public void testMissingIoNameGivesError() throws Exception {
		// An unknown integration name yields text beginning with Error:, not an exception.
		assertTrue(call("ioName", "No Such IO").startsWith("Error:"));
	}

	public void testTestAndUnknownActionsWriteNothing() throws Exception {
		// Both test and an unknown action write nothing, so an empty response is not in itself a
		// sign of success.
		assertEquals("", call("action", "test"));
		assertEquals("", call("action", "noSuchAction"));
	}
}
