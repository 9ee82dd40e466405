/*
 * Tests ContentService against QuatavioWSMock. The two download tests use the mock as it is and
 * check only that a non-null stream or DataMap comes back for record 123. The two upload tests
 * build a partial EasyMock mock in which only upload is replaced and returns a Response with
 * status "true". Finding that same status on the result shows ContentService hands back the
 * client's Response unchanged.
 */
package com.quatavio.custom.integration.service.dao;

import com.quatavio.custom.integration.QuatavioWSMock;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.ws.dto.content.Content;
import com.quatavio.ws.dto.content.Response;

import java.io.FileOutputStream;
import java.io.InputStream;

import junit.framework.TestCase;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.easymock.EasyMock;

public class ContentServiceTest extends TestCase{

	/**
	 * Test to ensure that the expected input stream is gotten for the xml data map field.
	 */
	public void testGetDataMapBinary(){
		
		QuatavioWSMock client = new QuatavioWSMock();
		ContentService service = new ContentService(client);
		try {
			InputStream is = service.getDataMapBinary(new Long(123));
			assertNotNull(is);
		} catch (Exception e) {
			fail(e.getMessage());
		}
	}
	
	/**
	 * Test to ensure that the expected data map object is return for the xml data map field.
	 */
	public void testGetDataMapObject(){
		
		QuatavioWSMock client = new QuatavioWSMock();
		ContentService service = new ContentService(client);
		try {
			DataMap map = service.getDataMapObject(new Long(123));
			assertNotNull(map);
		} catch (Exception e) {
			fail(e.getMessage());
		}
	}
	
	public void testSaveSpreadsheetInBinaryField() throws Exception {
		Long recordId = 22222L;
		String fieldName = "field1";
		Workbook wb = null;
		String fileName = "testFileName";
		
		try {
			wb = new XSSFWorkbook();

			// The empty workbook is also written to "workbook.xlsx" in the working directory. Any
			// exception here is only printed, so the test goes on even if that write fails.
			FileOutputStream fileOut = new FileOutputStream("workbook.xlsx");
			wb.write(fileOut);
			fileOut.close();

		} catch (Exception e) {
			System.out.println(e);

		}

		Response response = new Response();
		response.setStatus("true");

		// Only upload is mocked, and other methods keep QuatavioWSMock's behaviour. With no count
		// given, upload is expected exactly once.
		QuatavioWSMock mockClient = (QuatavioWSMock) EasyMock.createMockBuilder(QuatavioWSMock.class).addMockedMethod("upload").createMock();
		EasyMock.expect(mockClient.upload(EasyMock.isA(Content.class))).andReturn(response);

		// replay switches the mock from recording expectations to answering calls. Without it,
		// upload would not return the prepared response.
		EasyMock.replay(mockClient);

		ContentService contentService = new ContentService(mockClient);
		Response aResponse = contentService.saveSpreadsheetInBinaryField(recordId, fieldName, (XSSFWorkbook) wb, fileName);

		assertEquals("Response is not valid.", "true", aResponse.getStatus());

	}
	
	public void testSaveBinaryField() throws Exception {
		Long recordId = 22222L;
		String fieldName = "field1";
		String fileName = "testFileName";
		String data = "testData";
		
		Response response = new Response();
		response.setStatus("true");
		
		QuatavioWSMock mockClient = (QuatavioWSMock) EasyMock.createMockBuilder(QuatavioWSMock.class).addMockedMethod("upload").createMock();
		// anyTimes is needed because both overloads of saveBinaryField below call upload, so it
		// runs twice.
		EasyMock.expect(mockClient.upload(EasyMock.isA(Content.class))).andReturn(response).anyTimes();
		EasyMock.replay(mockClient);
		ContentService contentService = new ContentService(mockClient);
		// This invokes the method saveBinaryField(recordId, fieldName, data)
		Response response1 = contentService.saveBinaryField(recordId, fieldName, data);
		assertEquals("Response is not valid.", "true", response1.getStatus());
		
		// This invokes the method saveBinaryField(recordId, fieldName, data, fileName)
		Response response2 = contentService.saveBinaryField(recordId, fieldName, data, fileName);
		assertEquals("Response is not valid.", "true", response2.getStatus());
	}
	


}
