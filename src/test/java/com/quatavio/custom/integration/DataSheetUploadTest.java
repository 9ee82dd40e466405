package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.content.Response;

import java.util.HashMap;

import junit.framework.TestCase;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.easymock.EasyMock;

public class DataSheetUploadTest extends TestCase {
	
	public void testLoadDataFile() throws Exception {
		//Creating variables to be used in method being tested
		Long dlItemRecordId = 999L;
		Long ioRecordId = 111L;
		Record record = new Record(dlItemRecordId, dlItemRecordId);
		DataLoad dl = new DataLoad();
		
		//Creating fake response for saving field
		Response response = new Response();
		response.setStatus("Success");
		String responseMessage = "testResponseMessage";
		response.setMessage(responseMessage);
		
		//Creating fake association
		Association assoc = new Association();
		assoc.setAssociatedRecordId(ioRecordId);
		Association assocs[] = new Association[] {assoc};
		
		String tabName = "testTab";
		
		//Building test data load spreadsheet
		XSSFWorkbook wb = new XSSFWorkbook();
		// The sheet must be named the GUI name from getGuiName plus " Data".
		XSSFSheet sheet = wb.createSheet(tabName + " Data");
		XSSFRow row = sheet.createRow((short)0);
		row.createCell(0).setCellValue("Field1");
		row.createCell(1).setCellValue("DC_PATH_PARENT");
		row.createCell(2).setCellValue("MARK_TO_IGNORE_FOR_UPLOAD");
		row.createCell(3).setCellValue("VALIDATION_ERRORS");
		row = sheet.createRow((short)1);
		row.createCell(0).setCellValue("Value1");
		row.createCell(1).setCellValue("Parent1");
		// Row 1 is marked Y and must be left out. Row 2, with an empty mark, is kept.
		row.createCell(2).setCellValue("Y");
		row.createCell(3).setCellValue("Validation1");
		row = sheet.createRow((short)2);
		row.createCell(0).setCellValue("Value2");
		row.createCell(1).setCellValue("Parent2");
		row.createCell(2).setCellValue("");
		row.createCell(3).setCellValue("Validation2");

		// Only Field1 survives: DC_PATH_PARENT and both control columns are dropped.
		// EasyMock.matches treats this as a regex over the whole text.
		String correctDataFile = "Field1\nValue2";
		
		//Mocking out client for call being made to getAssociatedRecords method and setting up expected result
		QuatavioWSMock mockClient = EasyMock.createMockBuilder(QuatavioWSMock.class)
				.addMockedMethod("getAssociatedRecords").addMockedMethod("runDynamicQuery").createMock();
		// anyTimes allows repeated lookups. saveBinaryField below is once, so verify fails if the
		// file is saved zero or two times.
		EasyMock.expect(mockClient.getAssociatedRecords(dlItemRecordId, "Source", 1)).andReturn(assocs).anyTimes();
		
		//Mocking out content for call being made to saveBinaryField method and setting up expected result
		ContentService mockContent = EasyMock.createMockBuilder(ContentService.class)
				.addMockedMethod("saveBinaryField", new Class[] {Long.class, String.class, String.class, String.class}).createMock();
		EasyMock.expect(mockContent.saveBinaryField(EasyMock.eq(dlItemRecordId), EasyMock.same("triFileBI"),
				EasyMock.matches(correctDataFile), 
				EasyMock.contains(".txt"))).andReturn(response).once();
		
		//Mocking out DataMap for call being made to getGuiName method and setting up expected result
		DataMap mockDM = EasyMock.createMockBuilder(DataMap.class).addMockedMethod("getGuiName").createMock();
		EasyMock.expect(mockDM.getGuiName()).andReturn(tabName);
		
		//Mocking out IntegrationObject for call being made to getDataMap method and setting up expected result
		IntegrationObject mockIO = EasyMock.createMockBuilder(IntegrationObject.class)
				.addMockedMethod("getDataMap").createMock();
		EasyMock.expect(mockIO.getDataMap(mockClient)).andReturn(mockDM).anyTimes();
		
		// Overridden so the integration object comes from the mock instead of a record lookup.
		DataSheetUpload dsu = new DataSheetUpload() {
			@Override
			public IntegrationObject getIntegrationObject(Long recordId) {
				return mockIO;
			}
		};
		EasyMock.replay(mockClient);
		EasyMock.replay(mockContent);
		EasyMock.replay(mockDM);
		EasyMock.replay(mockIO);
		//Setting class client to the mocked QuatavioWS client that was created above
		dsu.client = mockClient;
		HashMap<String, String> tabNameMap = new HashMap<String, String>();
		dsu.loadDataFile(record, mockContent, dl, wb, tabNameMap);
		EasyMock.verify(mockClient, mockContent, mockDM, mockIO);
	}

	/** A row never typed between the typed rows of a Data sheet is left out of the text file. */
	public void testGenerateTextFileSkipsMissingRow() {
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFSheet sheet = wb.createSheet("testTab Data");
		sheet.createRow(0).createCell(0).setCellValue("Field1");
		sheet.createRow(1).createCell(0).setCellValue("Value1");
		// Row 2 is never created, so it has no Row and yields no line.
		sheet.createRow(3).createCell(0).setCellValue("Value3");
		assertEquals("Field1\nValue1\nValue3", new DataLoad().generateTextFileFromDLSpreadsheet("testTab Data", wb));
	}
	
}
