/*
 * Runs the inbound Integration task through the client against fixed Integration Objects. It
 * checks what ends up in the source table, the platform records, the moved input files and the
 * DataConnect staging table. Each test first prepares its input: either rows in
 * EXAMPLE_BUILDING_IN, or a pipe-delimited file in the data folder's in directory whose path it
 * stores on the IO. It then runs the task and compares the Boolean result, FALSE whenever a row or
 * the run fails. Finally it follows the instance id returned by assertCounts to the Sourced and
 * Has records the run linked.
 */
package com.quatavio.custom.integration;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.wink.json4j.JSONObject;
import org.springframework.jdbc.core.JdbcTemplate;

import com.quatavio.custom.integration.io.DataMapNotFoundException;
import com.quatavio.platform.persistence.DbUtils;

/**
 * The inbound Integration task, run as the platform runs it on the seed's Integration Objects:
 * 1003 (Database, table EXAMPLE_BUILDING_IN), 1011 (File), 1012 (File, manual import) and
 * 1013 (File to DC, staging table S_TRIBUILDING).
 */
public class InboundJobTest extends PlatformTestCase {

	/**
	 * Fully qualified class name handed to runTask; every test runs this same task and only the IO
	 * ids differ.
	 */
	private static final String TASK = "com.quatavio.custom.integration.Integration";

	/**
	 * Used to seed and read back the external tables directly, outside the task.
	 */
	private final JdbcTemplate db = DbUtils.getDatabase();

	public void testDatabaseSavesTheRowsAndWritesTheirStatusBack() throws Exception {
		// Clearing first makes the IMD_ID ordering below map result rows 0 to 3 exactly onto the
		// four inserts.
		db.update("DELETE FROM EXAMPLE_BUILDING_IN");
		// REPLACE INTO overwrites a row that shares a unique key instead of failing on it.
		String sql = "REPLACE INTO EXAMPLE_BUILDING_IN (IMD_ID, QUATAVIO_RECORD_ID, BUILDING_NAME, CITY) VALUES (?, ?, ?, ?)";
		// A null QUATAVIO_RECORD_ID gives the task no record id, so this row creates a new
		// building, and the new id is written back as its message.
		db.update(sql, 1, null, "South Annex", "Leeds");
		db.update(sql, 2, null, "North Warehouse", "Hull"); // by its key
		db.update(sql, 3, "1103", "Old Depot East", "Bath"); // by its record id
		db.update(sql, 4, "99999", "Ghost", "Nowhere"); // no such record

		// FALSE because row 4 fails, although the other three are saved.
		assertEquals(Boolean.FALSE, client.runTask(TASK, new long[] { 1003 }, null));

		List<Map<String, Object>> rows = db.queryForList("SELECT IMD_STATUS, IMD_MESSAGE FROM EXAMPLE_BUILDING_IN ORDER BY IMD_ID");
		// The returned map keeps the select's column order, so values() is the pair IMD_STATUS,
		// IMD_MESSAGE and both are compared at once.
		assertEquals(Arrays.asList("Processed", rec("South Annex").getString("id")), Arrays.asList(rows.get(0).values().toArray()));
		// Row 2 is matched by name to the existing building 1102, and that id comes back as its
		// message.
		assertEquals("1102", rows.get(1).get("IMD_MESSAGE"));
		assertEquals("Processed", rows.get(2).get("IMD_STATUS"));
		// Row 4's record id 99999 matches nothing, so the row is marked Failed with the lookup
		// error as message.
		assertEquals(Arrays.asList("Failed", "Record [99999] does not exist"), Arrays.asList(rows.get(3).values().toArray()));
		assertEquals("Hull", general("1102").getString("triCityTX"));
		assertEquals("Old Depot East", general("1103").getString("triNameTX"));
		// Four rows read, three saved and one failed, the same split as the rows above.
		assertCounts(1003, "4", "3", "1");
	}

	/** A parent found for one row must not carry over to the next, nor its smart section. */
	public void testFileSavesTheRowsReportsTheBadOneAndMovesTheFile() throws Exception {
		// The IO's file path is pointed at this folder so the task picks up buildings.txt from it.
		File in = new File(data, "in");
		// The content starts with a byte order mark yet the first header must still match
		// BUILDING_NAME. Row 1 names a parent and site, row 2 only a site, and row 3, with site
		// Atlantis, is expected to fail.
		FileUtils.writeStringToFile(new File(in, "buildings.txt"), "\uFEFFBUILDING_NAME|ADDRESS|CITY|STATUS|PARENT|SITE\n"
				+ "East Lab|3 Mill Lane|Derby|Planned|Main Office|Main Office\n" //
				+ "Old Depot|5 Rail Way|Bath|Active||North Warehouse\n" //
				+ "South Yard|7 Quay St|Hull|Planned||Atlantis\n", "UTF-8");
		set(1011, "triFilePathTX", in.getPath());

		// FALSE because the South Yard row fails.
		assertEquals(Boolean.FALSE, client.runTask(TASK, new long[] { 1011 }, null));

		JSONObject created = rec("East Lab");
		// East Lab's PARENT Main Office resolves to building 1101.
		assertEquals("1101", created.getString("parent"));
		assertEquals("Bath", general("1103").getString("triCityTX"));
		// Old Depot's PARENT is empty, so no parent may remain from the East Lab row; its Site
		// link still goes to North Warehouse, 1102.
		assertFalse(rec("1103").has("parent"));
		assertEquals("1102", rec("1103").getJSONObject("links").getString("Site"));
		assertNull(rec("South Yard"));
		// After reading, the file is moved into a processed subfolder of the input folder.
		assertTrue(new File(in, "processed/buildings.txt").exists());
		// Three rows, two saved and one failed; the returned instance id leads to its associated
		// records.
		long instance = assertCounts(1011, "3", "2", "1");
		// The Sourced association links the instance to the building it created.
		assertEquals(created.getLong("id"), client.getAssociatedRecords(instance, "Sourced", 1)[0].getAssociatedRecordId());
		// The failure record is reached through the Has association; its triNoteNO keeps the
		// failed row's values as name=value text.
		String failure = String.valueOf(client.getAssociatedRecords(instance, "Has", 1)[0].getAssociatedRecordId());
		assertTrue(general(failure).getString("triNoteNO").contains("triNameTX=South Yard"));
	}

	public void testFileManualImportReadsTheUploadedFile() throws Exception {
		// IO 1012 reads a file already held by the IO, so nothing is prepared here; TRUE since
		// every row is saved.
		assertEquals(Boolean.TRUE, client.runTask(TASK, new long[] { 1012 }, null));

		assertEquals("Bath", general("West Yard").getString("triCityTX"));
		// The same import both creates West Yard and updates the existing building 1101.
		assertEquals("Wells", general("1101").getString("triCityTX"));
	}

	public void testFileToDCLoadsTheStagingTableAndReportsInvalidRows() throws Exception {
		File in = new File(data, "in");
		// Rows 1 and 2 are valid; row 3 has no name and a status, Closed, that isn't an option, so
		// it must be refused.
		FileUtils.writeStringToFile(new File(in, "buildings-dc.txt"), "BUILDING_NAME|ADDRESS|CITY|STATUS\n"
				+ "Harbour View|1 Pier Rd|Poole|Planned\nMain Office|1 Main Street|Springfield|Active\n|No Name St|Bath|Closed\n", "UTF-8");
		set(1013, "triFilePathTX", in.getPath());

		assertEquals(Boolean.FALSE, client.runTask(TASK, new long[] { 1013 }, null));

		// The highest triBuilding job number is the job this run opened.
		int job = db.queryForObject("SELECT MAX(JOB_NUMBER) FROM DC_JOB WHERE BO_NAME = 'triBuilding'", Integer.class);
		// JOB_NAME is the BO name followed by the job number, and a successful run leaves STATE 2,
		// unlike the failing runs below, which leave 1.
		assertEquals(Arrays.asList("triBuilding" + job, 2), Arrays.asList(db.queryForMap("SELECT JOB_NAME, STATE FROM DC_JOB WHERE JOB_NUMBER = ?", job).values().toArray()));
		// Only the two valid rows reach S_TRIBUILDING, in DC_SEQUENCE_ID order.
		assertEquals(Arrays.asList("Harbour View", "Main Office"),
				db.queryForList("SELECT TRINAMETX FROM S_TRIBUILDING WHERE DC_JOB_NUMBER = ? ORDER BY DC_SEQUENCE_ID", String.class, job));
		assertTrue(new File(in, "processed/buildings-dc.txt").exists());
		long instance = assertCounts(1013, "3", "2", "1");
		String error = general(String.valueOf(client.getAssociatedRecords(instance, "Has", 1)[0].getAssociatedRecordId())).getString("triErrorTX");
		// One error text holds both reasons row 3 was refused; passing it as message shows the
		// text if the check fails.
		assertTrue(error, error.contains("triNameTX field is required") && error.contains("Closed is not an option"));
		// The refused rows are stored on the instance as a file that repeats the header line.
		assertEquals("BUILDING_NAME|ADDRESS|CITY|STATUS\n|No Name St|Bath|Closed\n", binary(instance, "triInvalidRecordsBI"));
	}

	/** A dependent IO that can't be loaded, or a mapped column missing from the file, fails the run and leaves a non-standard job new. */
	public void testFileToDCFailuresLeaveTheJobNew() throws Exception {
		File in = new File(data, "in");
		set(1013, "triFilePathTX", in.getPath(), "triConnectionStringTX", System.getProperty("quatavio.db.url", "jdbc:mariadb://127.0.0.1:3306/test"),
				"triDataConnectTypeNU", "2", "triDataConnectDependentTX", "No Such IO");
		FileUtils.writeStringToFile(new File(in, "buildings-dc.txt"), "BUILDING_NAME|ADDRESS|CITY|STATUS\nDep Hall|2 Dep Rd|Poole|Planned\n", "UTF-8");
		// The dependent IO named No Such IO can't be loaded, so the run fails.
		assertEquals(Boolean.FALSE, client.runTask(TASK, new long[] { 1013 }, null));
		// The newest job, opened by this run, stays in STATE 1.
		assertEquals(Integer.valueOf(1), db.queryForObject("SELECT STATE FROM DC_JOB ORDER BY JOB_NUMBER DESC LIMIT 1", Integer.class));

		set(1013, "triDataConnectDependentTX", "");
		// This file has no CITY column, which the data map expects.
		FileUtils.writeStringToFile(new File(in, "buildings-dc.txt"), "BUILDING_NAME|ADDRESS|STATUS\nNo City|2 Dep Rd|Planned\n", "UTF-8");
		assertEquals(Boolean.FALSE, client.runTask(TASK, new long[] { 1013 }, null));
		assertEquals(Integer.valueOf(1), db.queryForObject("SELECT STATE FROM DC_JOB ORDER BY JOB_NUMBER DESC LIMIT 1", Integer.class));
	}

	public void testFileToDCJobThatCannotBeOpenedEndsAsAFailedRun() throws Exception {
		set(1013, "triDataConnectBoTX", StringUtils.repeat("X", 100)); // too long a DC_JOB name

		// The 100-character BO name is too long for a DC_JOB name, so no job can be created.
		assertEquals(Boolean.FALSE, client.runTask(TASK, new long[] { 1013 }, null));

		// Zero counts: the run stops before any row is read.
		long instance = assertCounts(1013, "0", "0", "0");
		assertTrue(binary(instance, "triIntegrationSummaryBI").contains("Could not create the DataConnect job"));
	}

	public void testMissingDataMap() throws Exception {
		// Deleting IO 1003's stored map binary leaves the task no data map to load.
		FileUtils.deleteDirectory(new File(data, "binaries/1003/triIntegrationMapBI"));
		// Calling processRecords directly lets the test catch the exception itself; client must be
		// set before the call.
		Integration task = new Integration();
		task.client = client;
		try {
			task.processRecords(1003L);
			fail("no data map");
		} catch (DataMapNotFoundException e) {
			// The message names the IO, here Buildings from Database.
			assertTrue(e.getMessage().contains("[Buildings from Database]"));
		}
	}
}
