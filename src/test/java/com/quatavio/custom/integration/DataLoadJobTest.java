package com.quatavio.custom.integration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

import com.quatavio.platform.StandInWS;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;

/**
 * The data-load cycle on the stand-in platform and the platform database: DataLoadMap makes the
 * maps of File to DC IOs, DataLoadIntegration the workbook of a set, DataSheetUpload the text files
 * of the set's items from the completed workbook.
 */
public class DataLoadJobTest extends PlatformTestCase {

	/** DataLoadMap on the seed's IO 1021: the staging columns of S_TRIBUILDING less the DC_ ones. */
	public void testDataLoadMap() throws Exception {
		// No record ids are passed; the IO record id goes in through the triIntegration parameter.
		assertTrue(run("DataLoadMap", "triIntegration", 1021L).getExecutionWasSuccessful());
		// The map is kept as the text of the IO's triIntegrationMapBI binary field.
		JSONObject map = new JSONObject(binary(1021, "triIntegrationMapBI"));
		assertEquals("S_TRIBUILDING|triBuilding|161|triBuilding|61|Location|6", map.getString("stagingName") + "|" + map.getString("guiName")
				+ "|" + map.getString("guiId") + "|" + map.getString("boName") + "|" + map.getString("boId") + "|"
				+ map.getString("moduleName") + "|" + map.getString("moduleId"));
		JSONArray fieldMaps = map.getJSONArray("fieldMaps");
		List<String> columns = new ArrayList<String>();
		for (int i = 0; i < fieldMaps.size(); i++) {
			JSONObject f = fieldMaps.getJSONObject(i);
			columns.add(f.getString("section") + ":" + f.getString("name") + "=" + f.getString("external") + ":" + f.getString("fieldType"));
		}
		// Every column has an empty section, and the external name equals the staging column name.
		assertEquals("[:TRINAMETX=TRINAMETX:Text, :TRIADDRESSTX=TRIADDRESSTX:Text, :TRICITYTX=TRICITYTX:Text, :TRISTATUSCL=TRISTATUSCL:Text]",
				columns.toString());
	}

	/**
	 * Two forms, the second one's section labelled "Address" (named "General"): the exported
	 * records come by section name, the Fields sheet shows the label.
	 */
	public void testDataLoadIntegration() throws Exception {
		Workbook wb = createWorkbook();
		List<String> sheets = new ArrayList<String>();
		for (Sheet s : wb) {
			sheets.add(s.getSheetName());
		}
		// Sheet order is fixed: the four global sheets, then a Fields and a Data sheet per form.
		assertEquals("[ObjectHierarchy, Classifications, Lists, Locators, triBuilding Fields, triBuilding Data, "
				+ "triBuildingAddress Fields, triBuildingAddress Data]", sheets.toString());
		assertEquals("209|Active|Inactive|Planned", row(wb, "Lists", 0) + "|" + row(wb, "Lists", 1) + "|" + row(wb, "Lists", 2) + "|"
				+ row(wb, "Lists", 3));
		assertEquals("Field Name|triNameTX|triAddressTX|triCityTX|triStatusCL", row(wb, "triBuilding Fields", 6));
		assertEquals("Field Type|Text|Text|Text|List", row(wb, "triBuilding Fields", 8));
		// Only the first field is a staging key. The other cells are blank and format as "".
		assertEquals("Staging Table Key|True|||", row(wb, "triBuilding Fields", 13));
		assertEquals("Section Label|Address|Address|Address|NA", row(wb, "triBuildingAddress Fields", 4));
		// Data sheet header is the staging columns followed by the two control columns.
		assertEquals("TRINAMETX|TRIADDRESSTX|TRICITYTX|TRISTATUSCL|MARK_TO_IGNORE_FOR_UPLOAD|VALIDATION_ERRORS", row(wb, "triBuilding Data", 0));
		// The exported record carries X under MARK_TO_IGNORE_FOR_UPLOAD. row() stops at the last
		// cell, so the empty VALIDATION_ERRORS gives no trailing bar.
		assertEquals("Main Office|1 Main Street|Springfield|Active|X", row(wb, "triBuilding Data", 1));
		// getLastRowNum is zero-based: 3 means the header plus three records.
		assertEquals(3, wb.getSheet("triBuilding Data").getLastRowNum());
		assertEquals("East Annex|9 East Lane|Ogdenville||X", row(wb, "triBuildingAddress Data", 1));
		assertEquals(1, wb.getSheet("triBuildingAddress Data").getLastRowNum());
	}

	/** The rows typed into each form's Data sheet, less those marked to ignore, go to its item's triFileBI. */
	public void testDataSheetUpload() throws Exception {
		Workbook wb = createWorkbook();
		// Scrap Yard is marked X and must not reach the upload. Empty strings leave the cell
		// absent.
		type(wb.getSheet("triBuilding Data"), "South Plant", "7 South Road", "Springfield", "Planned", "");
		type(wb.getSheet("triBuilding Data"), "Scrap Yard", "1 Junk Road", "Springfield", "Planned", "X");
		type(wb.getSheet("triBuildingAddress Data"), "West Hall", "3 West Street", "Ogdenville", "", "");
		// The completed workbook goes in set 2002's triDataLoadSpreadsheetCompleteBI, under the
		// name DataLoadIntegration gave it.
		File complete = new File(data, "binaries/2002/triDataLoadSpreadsheetCompleteBI/Two_Forms_DataLoad.xlsm");
		complete.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(complete);
		wb.write(out);
		out.close();

		CustomParamTaskResultImpl result = (CustomParamTaskResultImpl) client.runTask("com.quatavio.custom.integration.DataSheetUpload",
				new long[] { 2003, 2004 }, Collections.singletonMap("VARDLSet", 2002L));
		assertTrue(result.getExecutionWasSuccessful());
		String header = "TRINAMETX\tTRIADDRESSTX\tTRICITYTX\tTRISTATUSCL\n";
		// Header line, then tab-separated rows with no trailing newline. Exported rows marked X
		// are also left out. West Hall's blank status gives an empty last column.
		assertEquals(header + "South Plant\t7 South Road\tSpringfield\tPlanned", binary(2003, "triFileBI"));
		assertEquals(header + "West Hall\t3 West Street\tOgdenville\t", binary(2004, "triFileBI"));
	}

	/** No template workbook: the set gets no workbook and the run fails. */
	public void testNoTemplate() throws Exception {
		FileUtils.deleteDirectory(new File(data, "binaries/1201"));
		CustomParamTaskResultImpl result = (CustomParamTaskResultImpl) client.runTask("com.quatavio.custom.integration.DataLoadIntegration",
				new long[] { 1003 }, Collections.singletonMap("triRecordIdSY", 1301L));
		assertFalse(result.getExecutionWasSuccessful());
		assertFalse(new File(data, "binaries/1301/triDataLoadSpreadsheetBI").exists());
	}

	/**
	 * Adds a second form of triBuilding, triBuildingAddress (section General labelled Address),
	 * the building East Annex on it, IO 2001 (as 1021, for that form), set 2002 "Two Forms" that
	 * exports data and its items 2003 (IO 1021) and 2004 (IO 2001); makes both maps and the workbook.
	 */
	private Workbook createWorkbook() throws Exception {
		File file = new File(data, "data.json");
		JSONObject root = new JSONObject(FileUtils.readFileToString(file, "UTF-8"));
		for (Object bo : root.getJSONArray("businessObjects")) {
			if ("triBuilding".equals(((JSONObject) bo).getString("name"))) {
				((JSONObject) bo).getJSONArray("guis").add(json("{'id':162,'name':'triBuildingAddress','tabs':[{'name':'General',"
						+ "'sections':[{'name':'General','label':'Address','fields':['triNameTX','triAddressTX','triCityTX']}]}]}"));
			}
		}
		JSONArray records = root.getJSONArray("records");
		// Iterates a copy because the loop adds to records, which would otherwise disturb the
		// iteration.
		for (Object rec : new ArrayList<Object>(records)) {
			if (((JSONObject) rec).getLong("id") == 1021) {
				// Copied through text so changing id and form name on 2001 leaves 1021 as it was.
				JSONObject io = new JSONObject(rec.toString());
				io.put("id", 2001);
				io.getJSONObject("fields").getJSONObject("General").put("triFormNameDLTX", "Building Address (triBuildingAddress)");
				records.add(io);
			}
		}
		records.add(json("{'id':2002,'module':'triDataLoad','bo':'triDataLoadSet','fields':{'General':{'triNameTX':'Two Forms','triExportData':'TRUE'}}}"));
		records.add(json("{'id':2003,'module':'triDataLoad','bo':'triDataLoadItem','associations':[{'name':'Source','to':1021}]}"));
		records.add(json("{'id':2004,'module':'triDataLoad','bo':'triDataLoadItem','associations':[{'name':'Source','to':2001}]}"));
		records.add(json("{'id':2005,'module':'Location','bo':'triBuilding','gui':162,'fields':{'General':{'triNameTX':'East Annex',"
				+ "'triAddressTX':'9 East Lane','triCityTX':'Ogdenville'}}}"));
		// The data file is rewritten before the client is created over the data directory.
		FileUtils.writeStringToFile(file, root.toString(), "UTF-8");
		client = new StandInWS(data);

		// Both IOs need their maps before the workbook run that uses them.
		assertTrue(run("DataLoadMap", "triIntegration", 1021L).getExecutionWasSuccessful());
		assertTrue(run("DataLoadMap", "triIntegration", 2001L).getExecutionWasSuccessful());
		CustomParamTaskResultImpl result = (CustomParamTaskResultImpl) client.runTask("com.quatavio.custom.integration.DataLoadIntegration",
				new long[] { 1021, 2001 }, Collections.singletonMap("triRecordIdSY", 2002L));
		assertTrue(result.getExecutionWasSuccessful());
		File workbook = binaryFile(2002, "triDataLoadSpreadsheetBI");
		// Name comes from the set name "Two Forms" with the space as "_", plus "_DataLoad.xlsm".
		assertEquals("Two_Forms_DataLoad.xlsm", workbook.getName());
		return WorkbookFactory.create(new FileInputStream(workbook));
	}

	private CustomParamTaskResultImpl run(String task, String param, long recordId) throws Exception {
		return (CustomParamTaskResultImpl) client.runTask("com.quatavio.custom.integration." + task, new long[0],
				Collections.singletonMap(param, recordId));
	}

	private static JSONObject json(String text) throws Exception {
		// Lets JSON be written in Java strings without escapes. No value may contain an
		// apostrophe.
		return new JSONObject(text.replace('\'', '"'));
	}

	/** The one file a binary field holds. */
	private File binaryFile(long recordId, String field) {
		File[] files = new File(data, "binaries/" + recordId + "/" + field).listFiles();
		assertNotNull(recordId + "/" + field, files);
		assertEquals(1, files.length);
		return files[0];
	}

	private static String row(Workbook wb, String sheet, int index) {
		Row row = wb.getSheet(sheet).getRow(index);
		StringBuilder sb = new StringBuilder();
		// getLastCellNum is one past the last cell. A missing cell formats as "".
		for (int c = 0; c < row.getLastCellNum(); c++) {
			sb.append(c == 0 ? "" : "|").append(new DataFormatter().formatCellValue(row.getCell(c)));
		}
		return sb.toString();
	}

	/** A row typed in at the end of a Data sheet; blank values leave the cell out. */
	private static void type(Sheet sheet, String... values) {
		Row row = sheet.createRow(sheet.getLastRowNum() + 1);
		for (int c = 0; c < values.length; c++) {
			if (!values[c].isEmpty()) {
				row.createCell(c).setCellValue(values[c]);
			}
		}
	}
}
