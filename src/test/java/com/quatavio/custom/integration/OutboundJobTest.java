/*
 * Runs the outbound Integration task and the Parameter task through the client. It checks what
 * reaches the external table, the output folder or an HTTP endpoint, and the counts on each run's
 * instance. File IOs are pointed at a shared out folder by folder(). HTTP IOs talk to a MockServer
 * that a test starts and tearDown stops. Some tests replace the client, giving it 1000 extra
 * records or shortened and emptied query pages to drive the export's paging. assertCounts returns
 * the instance id, which is then used to follow Sourced associations or read the summary binary.
 */
package com.quatavio.custom.integration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.handler.AbstractHandler;
import org.springframework.jdbc.core.JdbcTemplate;

import com.quatavio.custom.integration.http.EchoHandler;
import com.quatavio.custom.integration.http.MockServer;
import com.quatavio.platform.StandInWS;
import com.quatavio.platform.persistence.DbUtils;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.WFStepInfoImpl;
import com.quatavio.ws.dto.ContinuationToken;
import com.quatavio.ws.dto.Filter;
import com.quatavio.ws.dto.QueryMultiBoResponseHelper;
import com.quatavio.ws.dto.QueryMultiBoResult;

/**
 * The outbound Integration task and the Parameter task, run as the platform runs them on the
 * seed's Integration Objects: 1001 (Database, table EXAMPLE_BUILDING_OUT), 1002 (Flat file),
 * 1051-1053 (XML, XML through XSLT, JSON file), 1054-1056 (HTTP Post: XML, JSON, JSON with a
 * response map) on the seed's buildings 1101-1103.
 */
public class OutboundJobTest extends PlatformTestCase {

	/**
	 * Fully qualified class name handed to runTask for every outbound run.
	 */
	private static final String TASK = "com.quatavio.custom.integration.Integration";

	/**
	 * Set only by the HTTP tests; tearDown stops it so the port is free for the next test.
	 */
	private MockServer server;

	@Override
	protected void tearDown() throws Exception {
		// Tests without HTTP leave the field null.
		if (server != null) {
			server.stop();
		}
	}

	public void testDatabaseInsertsEveryRow() throws Exception {
		JdbcTemplate db = DbUtils.getDatabase();
		// Emptied first so exactly the three seed buildings are counted.
		db.update("DELETE FROM EXAMPLE_BUILDING_OUT");

		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1001 }, null));

		List<Map<String, Object>> rows = db.queryForList("SELECT * FROM EXAMPLE_BUILDING_OUT ORDER BY QUATAVIO_RECORD_ID");
		assertEquals(3, rows.size());
		// values() follows the table's column order; TRANSACTION_ID is read from the row itself.
		assertEquals("[1101, " + rows.get(0).get("TRANSACTION_ID") + ", Main Office, 1 Main Street, Springfield, Active]",
				rows.get(0).values().toString());
		// Every row of one run shares the same TRANSACTION_ID.
		assertEquals(rows.get(0).get("TRANSACTION_ID"), rows.get(2).get("TRANSACTION_ID"));
		assertCounts(1001, "3", "3", "0");
	}

	public void testFileWritesFlatXmlThroughXsltAndJson() throws Exception {
		// One folder serves all three IOs, each writing its own file name.
		File out = folder(1002, 1052, 1053);
		for (long io : new long[] { 1002, 1052, 1053 }) {
			assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { io }, null));
			assertCounts(io, "3", "3", "0");
		}
		assertEquals("QUATAVIO_RECORD_ID|BUILDING_NAME|ADDRESS|CITY|STATUS\n1101|Main Office|1 Main Street|Springfield|Active\n"
				+ "1102|North Warehouse|200 Dock Road|Shelbyville|Active\n1103|Old Depot|5 Rail Way|Capital City|Inactive\n",
				read(out, "buildings.txt"));
		// Whitespace between tags is removed so the check doesn't depend on how the XSLT output is
		// indented.
		assertTrue(read(out, "buildings-xslt.xml").replaceAll(">\\s+<", "><").contains(
				"<buildings><building id=\"1101\"><name>Main Office</name><city>Springfield</city></building>"));
		// The JSON output wraps the rows in a data array.
		JSONArray json = new JSONObject(read(out, "buildings.json")).getJSONArray("data");
		assertEquals(3, json.size());
		assertEquals("Old Depot", json.getJSONObject(2).getString("BUILDING_NAME"));

		set(1052, "triFilePathTX", new File(out, "buildings.txt").getPath()); // not a folder
		set(1052, "triActionNameTX", "triRetire");
		// The path now names a file, not a folder, so writing fails for all three rows and the
		// triRetire action isn't applied; 1101 stays triActive.
		assertEquals(Boolean.FALSE, client.runTask(TASK, new long[] { 1052 }, null));
		assertCounts(1052, "3", "0", "3");
		assertEquals("triActive", rec(1101).getString("state"));
	}

	/** The file header keeps its accents, and an empty last value adds no column. */
	public void testFlatFileHeaderAndEmptyLastValue() throws Exception {
		File out = folder(1002);
		set(1002, "triFileHeaderTX", "B\u00e2timents");
		set(1103, "triStatusCL", "");
		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1002 }, null));
		String file = read(out, "buildings.txt");
		// The header text comes first, above the column header line.
		assertTrue(file, file.startsWith("B\u00e2timents\nQUATAVIO_RECORD_ID|"));
		// 1103's cleared status leaves a trailing delimiter but no extra column.
		assertTrue(file, file.endsWith("\n1103|Old Depot|5 Rail Way|Capital City|\n"));
	}

	/** XML and JSON go in one batch; with a response map each row goes alone and its reply is saved on the building. */
	public void testHttpPostSendsTheRowsAndSavesTheReplies() throws Exception {
		// The rows sent are read back from responseString.
		EchoHandler echo = new EchoHandler();
		server = new MockServer(echo);
		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1054 }, null));
		// IO 1054 posts XML with all three rows in one batch.
		assertEquals(3, StringUtils.countMatches(echo.responseString.toString(), "<result recordId="));
		// Cleared so the next run's reply is read alone.
		echo.responseString.setLength(0);
		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1055 }, null));
		// Index 1 is North Warehouse, the rows going in record order.
		assertEquals("North Warehouse", new JSONObject(echo.responseString.toString()).getJSONArray("data").getJSONObject(1)
				.getString("BUILDING_NAME"));
		assertCounts(1055, "3", "3", "0");

		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1056 }, null));
		// IO 1056 sends each row alone; the three updated buildings are linked to the instance as
		// Sourced, in order.
		long instance = assertCounts(1056, "3", "3", "0");
		List<Long> sourced = new ArrayList<Long>();
		for (com.quatavio.ws.dto.Association a : client.getAssociatedRecords(instance, "Sourced", 1)) {
			sourced.add(a.getAssociatedRecordId());
		}
		assertEquals(Arrays.asList(1101L, 1102L, 1103L), sourced);
	}

	/** A refused batch and a row answered 500 count as failed, and their records don't get the IO's action. */
	public void testHttpPostFailuresTakeNoAction() throws Exception {
		set(1055, "triHttpUrlTX", "http://localhost:1");
		set(1055, "triActionNameTX", "triRetire");
		set(1056, "triActionNameTX", "triRetire");
		// Every request is answered with 500.
		server = new MockServer(new AbstractHandler() {
			public void handle(String target, HttpServletRequest req, HttpServletResponse resp, int dispatch) throws IOException {
				((Request) req).setHandled(true);
				resp.sendError(500);
			}
		});

		// IO 1055's URL is port 1, where nothing listens, so the whole batch is refused.
		assertEquals(Boolean.FALSE, client.runTask(TASK, new long[] { 1055 }, null));
		assertTrue(binary(assertCounts(1055, "3", "0", "3"), "triIntegrationSummaryBI").contains("Connection refused"));
		assertEquals(Boolean.FALSE, client.runTask(TASK, new long[] { 1056 }, null));
		// IO 1056 reaches the server, and each row's 500 is reported with its status code.
		assertTrue(binary(assertCounts(1056, "3", "0", "3"), "triIntegrationSummaryBI").contains("500 - "));
		assertEquals("triActive", rec(1101).getString("state"));
		assertEquals("triActive", rec(1102).getString("state"));
	}

	/** A reply without a body, a padded reply value and a missing response map are taken; a failing XSLT is a failure. */
	public void testHttpPostRepliesAndXslt() throws Exception {
		server = new MockServer(new AbstractHandler() {
			public void handle(String target, HttpServletRequest req, HttpServletResponse resp, int dispatch) throws IOException {
				((Request) req).setHandled(true);
				if (target.endsWith("json")) {
					// A target ending in json gets 204 with no body; any other target gets a reply
					// whose CITY has spaces around it.
					resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
				} else {
					resp.getWriter().write("{\"data\": [{\"CITY\": \" Ogdenville \"}]}");
				}
			}
		});
		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1055 }, null));
		// The empty 204 reply still counts all three rows as successful.
		assertCounts(1055, "3", "3", "0");
		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1056 }, null));
		// The spaces of the reply's CITY are trimmed before it's saved on building 1101.
		assertEquals("Ogdenville", general(1101).getString("triCityTX"));
		// Deleting IO 1056's stored binaries removes its response map, and the run still succeeds.
		FileUtils.deleteDirectory(new File(data, "binaries/1056"));
		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1056 }, null));
		// A cut-off stylesheet makes the XSLT fail, so all three rows of 1054 fail.
		FileUtils.writeStringToFile(new File(data, "binaries/1054/triXsltBI/bad.xslt"), "<xsl:stylesheet", "UTF-8");
		assertEquals(Boolean.FALSE, client.runTask(TASK, new long[] { 1054 }, null));
		assertCounts(1054, "3", "0", "3");
	}

	/** Above a page (999 rows), the XML file and the JSON batch count the rows they wrote. */
	public void testExportCountsTheRowsItWrote() throws Exception {
		JSONObject all = new JSONObject(FileUtils.readFileToString(new File(data, "data.json"), "UTF-8"));
		// Adds 1000 buildings, ids 5001 to 6000, so a query spans more than one page; nextRecordId
		// is moved past them.
		for (int i = 0; i < 1000; i++) {
			all.getJSONArray("records").add(new JSONObject("{\"id\": " + (5001 + i) + ", \"module\": \"Location\", \"bo\": \"triBuilding\","
					+ " \"name\": \"B" + i + "\", \"fields\": {\"General\": {\"triNameTX\": \"B" + i + "\"}}}"));
		}
		all.put("nextRecordId", 7001);
		FileUtils.writeStringToFile(new File(data, "data.json"), all.toString(), "UTF-8");
		// A new client reads the enlarged data file.
		client = new StandInWS(data);
		File out = folder(1051);

		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1051 }, null));
		// The count is taken from the file, so the instance's counts must equal the rows actually
		// written.
		int written = StringUtils.countMatches(read(out, "buildings.xml"), "<result recordId=");
		assertCounts(1051, String.valueOf(written), String.valueOf(written), "0");

		EchoHandler echo = new EchoHandler();
		server = new MockServer(echo);
		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1055 }, null));
		written = new JSONObject(echo.responseString.toString()).getJSONArray("data").size();
		assertCounts(1055, String.valueOf(written), String.valueOf(written), "0");
	}

	/** A later page that comes back empty (its records gone meanwhile) ends the export after the rows read. */
	public void testEmptyLaterPageEndsTheExport() throws Exception {
		// Each first page is cut to two rows and each continuation page comes back empty.
		client = new StandInWS(data) {
			public QueryMultiBoResult runNamedQueryMultiBo(String p, String m, String o, String q, Filter[] f, int start, int size)
					throws Exception {
				return super.runNamedQueryMultiBo(p, m, o, q, f, start, 2);
			}

			public QueryMultiBoResult runNamedQueryMultiBoContinue(ContinuationToken token) throws Exception {
				QueryMultiBoResult rest = super.runNamedQueryMultiBoContinue(token);
				rest.setQueryMultiBoResponseHelpers(new QueryMultiBoResponseHelper[0]);
				return rest;
			}
		};
		File out = folder(1002);
		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1002 }, null));
		// The header line plus the two rows of the first page.
		assertEquals(3, read(out, "buildings.txt").split("\n").length);
		assertCounts(1002, "2", "2", "0");
	}

	/** The records given go out through the IO of the IntegrationObject parameter; the instance comes back, also when the run fails. */
	public void testParameterSendsTheRecordsGiven() throws Exception {
		File out = folder(1002);
		// Sends buildings 1101 and 1103 through IO 1002.
		CustomParamTaskResultImpl result = parameter(1101, 1103);
		assertTrue(result.getExecutionWasSuccessful());
		assertEquals("QUATAVIO_RECORD_ID|BUILDING_NAME|ADDRESS|CITY|STATUS\n1101|Main Office|1 Main Street|Springfield|Active\n"
				+ "1103|Old Depot|5 Rail Way|Capital City|Inactive\n", read(out, "buildings.txt"));
		// The single instance returned is the one assertCounts finds for IO 1002.
		assertEquals(Arrays.asList(assertCounts(1002, "2", "2", "0")), instances(result));

		// With the output folder gone, the next run can't write its file.
		FileUtils.deleteDirectory(out);
		result = parameter(1102);
		assertFalse(result.getExecutionWasSuccessful());
		long instance = instances(result).get(0);
		// The instance is returned even though the run failed: none successful, one failed.
		assertEquals("0|1", general(instance).getString("triRecordsSuccessfulNU") + "|" + general(instance).getString("triRecordsFailedNU"));
	}

	private CustomParamTaskResultImpl parameter(long... buildings) throws Exception {
		// The buildings go as the task's records and IO 1002 as its IntegrationObject parameter.
		return (CustomParamTaskResultImpl) client.runTask("com.quatavio.custom.integration.Parameter", buildings,
				Collections.singletonMap(AbstractIntegration.INTEGRATION_OBJECT_PARAM, 1002L));
	}

	private List<Long> instances(CustomParamTaskResultImpl result) {
		// The return parameter's value is a WFStepInfoImpl whose record list holds the instance
		// ids.
		return ((WFStepInfoImpl) result.getReturnParameters().get(Parameter.INTEGRATION_INSTANCE_RETURN_PARAM).getValue()).getRecordList();
	}

	/** Points the IOs' file path at a new folder of the test's data folder (the path must exist). */
	private File folder(long... ios) throws Exception {
		File out = new File(data, "out");
		// mkdirs does nothing when the folder already exists, so tests can call this more than
		// once.
		out.mkdirs();
		for (long io : ios) {
			set(io, "triFilePathTX", out.getPath());
		}
		return out;
	}

	private static String read(File folder, String name) throws IOException {
		// Files are read as UTF-8, so the accented header compares as written.
		return FileUtils.readFileToString(new File(folder, name), "UTF-8");
	}
}
