/*
 * Runs the maintenance tasks through the client against fixed Integration Objects and checks their
 * effect on records, binaries, files and tables. The Resubmit and summary tests first build a
 * failed import with failedImport and reach its failure record through the instance's Has
 * association. failedImport feeds one failure into Integration.generateIntegrationInstance. The
 * map tests spoil ids in a stored data map by string replacement, run the task, and read the map
 * back through ContentService to see the ids restored. ExplodeXSD, GenerateSQL and
 * GenerateTestData get their inputs set on the IO; the test then checks the extracted file, the
 * script binary or the table rows.
 */
package com.quatavio.custom.integration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONObject;
import org.springframework.jdbc.core.JdbcTemplate;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.platform.persistence.DbUtils;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.ws.dto.IntegrationRecord;

/**
 * The maintenance tasks (Resubmit, SetIntegrationSummaryWithErrorMessage, ValidateMaps,
 * ValidateMapsForIORecord, ExplodeXSD, setup.GenerateSQL, setup.GenerateTestData) run as the
 * platform runs them, on the stand-in platform's seed (IO 1001 outbound, 1003 inbound with a data map).
 */
public class MaintenanceJobTest extends PlatformTestCase {

	/**
	 * Package prefix; each task's class name is appended to it for runTask.
	 */
	private static final String PKG = "com.quatavio.custom.integration.";

	public void testResubmitSavesTheNoteRecordAndClearsTheFailure() throws Exception {
		// Record id -1 makes the failed building a new one, so resubmitting creates it.
		long instance = failedImport(-1L);
		// The one failure record is the instance's Has association.
		long failure = client.getAssociatedRecords(instance, "Has", 1)[0].getAssociatedRecordId();

		assertEquals(Boolean.TRUE, client.runTask(PKG + "Resubmit", new long[] { failure }, null));

		JSONObject building = general("Ghost Hall");
		// The backslashes and the newline come back unchanged after the round trip through the
		// failure record.
		assertEquals("C:\\root\\test\\Unit 4", building.getString("triAddressTX"));
		assertEquals("Line one\nLine two", building.getString("triCityTX"));
		JSONObject fail = general(String.valueOf(failure));
		// On success the failure record is renamed Successful and its error and note are emptied.
		assertEquals("Successful", fail.getString("triNameTX"));
		assertEquals("", fail.getString("triErrorTX"));
		assertEquals("", fail.getString("triNoteNO"));
		// The instance's counts are updated as well: one successful, none failed.
		assertEquals("1", general(String.valueOf(instance)).getString("triRecordsSuccessfulNU"));
		assertEquals("0", general(String.valueOf(instance)).getString("triRecordsFailedNU"));
	}

	public void testResubmitFailingKeepsTheNewError() throws Exception {
		// Record id 999998 doesn't exist, so the resubmit fails again.
		long instance = failedImport(999998L);
		long failure = client.getAssociatedRecords(instance, "Has", 1)[0].getAssociatedRecordId();

		assertEquals(Boolean.FALSE, client.runTask(PKG + "Resubmit", new long[] { failure }, null));

		JSONObject fail = general(String.valueOf(failure));
		assertEquals("Record [999998] does not exist", fail.getString("triErrorTX"));
		// The name stays failed- plus the instance id, and the note keeps the field dump with br
		// separators.
		assertEquals("failed-" + instance, fail.getString("triNameTX"));
		assertTrue(fail.getString("triNoteNO").contains("id=999998<br>"));
		assertEquals("1", general(String.valueOf(instance)).getString("triRecordsFailedNU"));
	}

	public void testSetIntegrationSummaryWithErrorMessage() throws Exception {
		long instance = failedImport(-1L);
		// The instance is passed both as the record and as the VARIntegrationInstance parameter;
		// the cast gives access to the success flag.
		CustomParamTaskResultImpl result = (CustomParamTaskResultImpl) client.runTask(PKG + "SetIntegrationSummaryWithErrorMessage",
				new long[] { instance }, Collections.singletonMap("VARIntegrationInstance", instance));
		assertTrue(result.getExecutionWasSuccessful());
		assertEquals(SetIntegrationSummaryWithErrorMessage.PROCESS_ERROR_MESSAGE, binary(instance, "triIntegrationSummaryBI"));
	}

	public void testValidateMapsRefreshesTheIdsOfEveryMap() throws Exception {
		// Wrong module, BO and GUI ids are written into IO 1003's stored map so the task has
		// something to refresh.
		String map = binary(1003, "triIntegrationMapBI");
		new ContentService(client).saveBinaryField(1003L, "triIntegrationMapBI",
				map.replace("\"moduleId\": \"6\"", "\"moduleId\": \"99\"").replace("\"boId\": \"61\"", "\"boId\": \"999\"")
						.replace("\"guiId\": \"161\"", "\"guiId\": \"9999\""));

		// The task is run on IO 1001 yet IO 1003's map is checked, because it refreshes every map.
		assertEquals(Boolean.TRUE, client.runTask(PKG + "ValidateMaps", new long[] { 1001 }, null));

		DataMap dm = new ContentService(client).getDataMapObject(1003L);
		// The ids are back to 6, 61 and 161.
		assertEquals(6L, dm.getModuleId().longValue());
		assertEquals(61L, dm.getBoId().longValue());
		assertEquals(161L, dm.getGuiId().longValue());
		// The fourth column keeps its external name STATUS.
		assertEquals("STATUS", dm.getColumns().get(3).getExternal());
	}

	public void testValidateMapsForIORecordSetsFileToDCStagingColumnTypes() throws Exception {
		new ContentService(client).saveBinaryField(1013L, "triIntegrationMapBI",
				binary(1013, "triIntegrationMapBI").replace("\"boId\": \"61\"", "\"boId\": \"999\""));

		// The IntegrationObject parameter names the IO whose map is checked.
		CustomParamTaskResultImpl result = (CustomParamTaskResultImpl) client.runTask(PKG + "ValidateMapsForIORecord", new long[] { 1013 },
				Collections.singletonMap("IntegrationObject", 1013L));

		assertTrue(result.getExecutionWasSuccessful());
		DataMap dm = new ContentService(client).getDataMapObject(1013L);
		assertEquals(61L, dm.getBoId().longValue());
		// In a File to DC map a column's name is the upper-case staging column, TRINAMETX for
		// triNameTX, and each column gets a field type; the fourth is List.
		assertEquals("TRINAMETX", dm.getColumns().get(0).getName());
		assertEquals("varchar", dm.getColumns().get(0).getFieldType());
		assertEquals("List", dm.getColumns().get(3).getFieldType());
	}

	public void testExplodeXSDUnpacksTheZipIntoTheTempFolder() throws Exception {
		// nanoTime gives each run its own folder under the temp directory, so runs can't collide.
		String location = "maintjobtest-" + System.nanoTime() + "/building.xsd";
		String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>";
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry(location));
		out.write(xsd.getBytes("UTF-8"));
		// Closing the stream finishes the zip, so the bytes saved below form a complete archive.
		out.close();
		new ContentService(client).saveBinary(1003L, "triXsdBI", new ByteArrayInputStream(zip.toByteArray()));
		set(1003, "triXsdLocationTX", location);

		assertEquals(Boolean.TRUE, client.runTask(PKG + "ExplodeXSD", new long[] { 1003 }, null));

		// The entry is expected under java.io.tmpdir at the same relative path it had in the zip.
		File extracted = new File(System.getProperty("java.io.tmpdir"), location);
		try {
			assertEquals(xsd, FileUtils.readFileToString(extracted, "UTF-8"));
		} finally {
			// Removes the unique folder even when the assertion fails.
			FileUtils.deleteDirectory(extracted.getParentFile());
		}
	}

	public void testGenerateSQLWritesTheInboundAndOutboundTableScripts() throws Exception {
		assertEquals(Boolean.TRUE, client.runTask(PKG + "setup.GenerateSQL", new long[] { 1003 }, null));
		String sql = binary(1003, "triSQLScriptBI");
		// The inbound script uses MSSQL syntax: IMD_ID is an identity column and IMD_STATUS
		// defaults to Ready, with a case-sensitive collation.
		assertTrue(sql, sql.startsWith("-- Auto generated script for MSSQL.\nCREATE TABLE EXAMPLE_BUILDING_IN (\n"
				+ "\tIMD_ID NUMERIC (18, 0) IDENTITY(1,1) NOT NULL,\n\tIMD_STATUS VARCHAR(1000) COLLATE SQL_Latin1_General_CP1_CS_AS  DEFAULT 'Ready',\n"));
		assertTrue(sql, sql.endsWith("\tSTATUS VARCHAR(1000) COLLATE SQL_Latin1_General_CP1_CS_AS \n)"));

		assertEquals(Boolean.TRUE, client.runTask(PKG + "setup.GenerateSQL", new long[] { 1001 }, null));
		sql = binary(1001, "triSQLScriptBI");
		// The outbound table for IO 1001 starts with QUATAVIO_RECORD_ID.
		assertTrue(sql, sql.contains("CREATE TABLE EXAMPLE_BUILDING_OUT (\n\tQUATAVIO_RECORD_ID VARCHAR(1000)"));
		assertTrue(sql, sql.contains("\n\tBUILDING_NAME VARCHAR(1000)"));
	}

	public void testGenerateTestDataInsertsTheTestRows() throws Exception {
		JdbcTemplate db = DbUtils.getDatabase();
		// A table of its own, shaped like the inbound table, is created if absent and then
		// emptied, so only this run's rows are counted.
		db.execute("CREATE TABLE IF NOT EXISTS MAINTJOBTEST_IN (IMD_ID INTEGER AUTO_INCREMENT PRIMARY KEY, IMD_STATUS VARCHAR(1000) DEFAULT 'Ready', "
				+ "IMD_MESSAGE VARCHAR(1000), QUATAVIO_RECORD_ID VARCHAR(1000), BUILDING_NAME VARCHAR(1000), ADDRESS VARCHAR(1000), "
				+ "CITY VARCHAR(1000), STATUS VARCHAR(1000))");
		db.update("DELETE FROM MAINTJOBTEST_IN");
		set(1003, "triTableNameTX", "MAINTJOBTEST_IN", "triTestRowsNU", "3");

		assertEquals(Boolean.TRUE, client.runTask(PKG + "setup.GenerateTestData", new long[] { 1003 }, null));

		List<Map<String, Object>> rows = db.queryForList("SELECT IMD_STATUS, BUILDING_NAME, STATUS FROM MAINTJOBTEST_IN ORDER BY IMD_ID");
		assertEquals(3, rows.size());
		// Generated values are the column name plus a 1-based row number, so row 3 holds
		// BUILDING_NAME_3 and row 1 STATUS_1; IMD_STATUS keeps its Ready default.
		assertEquals("Ready", rows.get(2).get("IMD_STATUS"));
		assertEquals("BUILDING_NAME_3", rows.get(2).get("BUILDING_NAME"));
		assertEquals("STATUS_1", rows.get(0).get("STATUS"));
	}

	/**
	 * An inbound run of IO 1003 whose building (record id -1 for a new one) failed: the instance
	 * and failure records as BaseIntegration writes them, with values Properties would mangle.
	 * @return the instance's id
	 */
	private long failedImport(long recordId) throws Exception {
		// Module 6, BO 61 and GUI 161 are the ids the map tests restore for IO 1003's map.
		MetaRecord meta = new MetaRecord(new IntegrationRecord(6, 61L, "triBuilding", 161L, recordId, -1L, "triCreate"));
		meta.addIntegrationField("General", "triNameTX", "Ghost Hall");
		// These two values, a backslash path and a two-line text, are read back unchanged by the
		// Resubmit test.
		meta.addIntegrationField("General", "triAddressTX", "C:\\root\\test\\Unit 4");
		meta.addIntegrationField("General", "triCityTX", "Line one\nLine two");
		ResultsHelper results = new ResultsHelper();
		results.addFailureRecord(meta, "The record was not saved.", "");
		// Integration is used directly with the test's client; IO 1003's record and the results
		// yield the instance and its failure record.
		Integration run = new Integration();
		run.client = client;
		return run.generateIntegrationInstance(run.getIntegrationObject(1003L), results);
	}
}
