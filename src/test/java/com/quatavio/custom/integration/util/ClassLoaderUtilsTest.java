package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.io.MockHttpServletResponse;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.AssociationFilter;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.FieldSortOrder;
import com.quatavio.ws.dto.Filter;
import com.quatavio.ws.dto.QueryResponseColumn;
import com.quatavio.ws.dto.QueryResponseHelper;
import com.quatavio.ws.dto.QueryResult;
import com.quatavio.ws.dto.content.Content;
import com.quatavio.ws.dto.content.Response;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import junit.framework.TestCase;

import org.easymock.EasyMock;

import static org.easymock.EasyMock.anyInt;
import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.aryEq;
import static org.easymock.EasyMock.eq;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.geq;
import static org.easymock.EasyMock.replay;

/**
 * Since there is a lot of deadwood here this will just perform a few simple
 * tests.
 * 
 * 
 */
public class ClassLoaderUtilsTest extends TestCase {

	public ClassLoaderUtilsTest(String name) {
		super(name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test method for
	 * {@link ClassLoaderUtils#getPropertiesFromFile(java.io.File)}.
	 */
	public void testGetPropertiesFile() {

		// All three parts of this test, and testGetResourceFile, use the same path test.txtmock in
		// the temp directory. Each part overwrites it.
		String FILE_NAME = "test.txt";

		// Start by creating the properties location and properties file (in the
		// tmp directory)
		File file = new File(System.getProperty("java.io.tmpdir"), FILE_NAME + "mock");
		try {
			boolean success = true;

			// A file left from an earlier run is reused. Opening a FileOutputStream below
			// truncates it, so no old content remains.
			if (!file.exists()) {
				success = file.createNewFile();
			}

			if (!success) {
				fail("Failed to create test file");
			}
		} catch (IOException e) {
			fail(e.getMessage());
		}

		// Start by populating the new file with the properties
		String variable = "url";
		String value = "http://app.example";
		String fileData = variable + " = " + value;

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			PrintStream p = new PrintStream(out);
			p.println(fileData);
			// Closing the PrintStream also closes the file stream, so the line is flushed before
			// it is read back.
			p.close();
		} catch (FileNotFoundException e) {
			fail(e.getMessage());
		}

		// Finally we have a properties file
		try {
			// Make the call we are interested in
			Properties prop = ClassLoaderUtils.getPropertiesFromFile(file);
			assertEquals(value, prop.getProperty(variable));
		} catch (Exception e) {
			fail(e.getMessage());
		}

		// Grab from a stream
		String FILE_NAME1 = "test.txt";

		// Start by creating the properties location and properties file (in the
		// tmp directory)
		File file1 = new File(System.getProperty("java.io.tmpdir"), FILE_NAME1 + "mock");
		try {
			boolean success = true;

			if (!file1.exists()) {
				success = file1.createNewFile();
			}

			if (!success) {
				fail("Failed to create test file");
			}
		} catch (IOException e) {
			fail(e.getMessage());
		}

		// Start by populating the new file with the properties
		String variable1 = "url";
		String value1 = "http://app.example";
		String fileData1 = variable1 + " = " + value1;

		FileOutputStream out1 = null;
		try {
			out1 = new FileOutputStream(file1);
			PrintStream p = new PrintStream(out1);
			p.println(fileData1);
			p.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fail(e.getMessage());
		}

		// Load the input stream
		FileInputStream is = null;
		// If opening fails, is stays null and getProperties receives null.
		try {
			is = new FileInputStream(file1);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			// Make the call we are interested in
			Properties prop = ClassLoaderUtils.getProperties(is);
			assertEquals(value1, prop.getProperty(variable1));
		} catch (Exception e) {
			fail(e.getMessage());
		}

		// Do the same thing except with a ResourceFile.. That requires a lot of
		// mock outs
		String FILE_NAME2 = "test.txt";
		String RECORD_ID = "1234";

		// The web service is mocked. The utility must first query for the ResourceFile record and
		// then download it.
		QuatavioWS mock = EasyMock.createMock(QuatavioWS.class);

		// Statics to be tested
		String moduleName = "System";
		String[] objectTypeNames = new String[] { "ResourceFile" };
		String associatedModuleName = "";
		String associatedObjectTypeName = "";
		String[] guiNames = new String[0];
		Filter f = new Filter();
		f.setDataType(320);
		f.setOperator(10);
		f.setSectionName("General");
		f.setFieldName("NameTX");
		f.setValue(FILE_NAME2);
		int start = 0;

		// Set the results of the above query to match what we want below
		QueryResult qr = new QueryResult();
		// One result row with record id "1234". The download expectation below parses that into
		// the Long 1234.
		qr.setTotalResults(1);
		qr.setContinuationToken(null);

		QueryResponseHelper[] queryResponseHelpers = new QueryResponseHelper[1];
		qr.setQueryResponseHelpers(queryResponseHelpers);

		QueryResponseHelper qrh = new QueryResponseHelper();
		queryResponseHelpers[0] = qrh;
		qrh.setRecordId(RECORD_ID);
		qrh.setBoId(null);
		qrh.setAssocBoId(null);
		qrh.setAssocId(null);
		qrh.setQueryResponseColumns(new QueryResponseColumn[0]);

		// Only the module, object type, GUI names, associated names and start offset 0 must match
		// exactly. The count argument only needs to be at least 1, and any filter, label or sort
		// argument is accepted.
		try {
			// Perform the above query operation and return qr (above)
			expect(
					mock.runDynamicQuery((String) anyObject(), eq(moduleName), aryEq(objectTypeNames),
							aryEq(guiNames), eq(associatedModuleName),
							eq(associatedObjectTypeName), anyInt(), (DisplayLabel[]) anyObject(),
							(DisplayLabel[]) anyObject(), (FieldSortOrder[]) anyObject(),
							(Filter[]) anyObject(), (AssociationFilter[]) anyObject(), eq(start),
							geq(1))).andReturn(qr);
		} catch (Exception e1) {
			fail(e1.getMessage());
		}

		// Start by creating the properties location and properties file (in the
		// tmp directory)
		File file2 = new File(System.getProperty("java.io.tmpdir"), FILE_NAME2 + "mock");
		try {
			boolean success = true;

			if (!file2.exists()) {
				success = file2.createNewFile();
			}

			if (!success) {
				fail("Failed to create test file");
			}
		} catch (IOException e2) {
			fail(e2.getMessage());
		}

		// Start by populating the new file with the properties
		String variable2 = "url";
		String value2 = "http://app.example";
		String fileData2 = variable2 + " = " + value2;

		FileOutputStream out2 = null;
		try {
			out2 = new FileOutputStream(file2);
			PrintStream p = new PrintStream(out2);
			p.println(fileData2);
			p.close();
		} catch (FileNotFoundException e3) {
			fail(e3.getMessage());
		}

		// The download response carries file2 as its content, so the properties come from the line
		// written above.
		DataHandler dh = new DataHandler(new FileDataSource(file2));

		Response content = new Response();
		content.setContent(dh);

		try {
			expect(
					mock.download(new Content(Long.valueOf(Long.parseLong(RECORD_ID)), null,
							(String) anyObject(), FILE_NAME2, null))).andReturn(content);
		} catch (Exception e4) {
			fail(e4.getMessage());
		}

		try {
			replay(mock);
			Properties prop = ClassLoaderUtils.getPropertiesFromResourceFile(mock, FILE_NAME2);
			assertEquals(value2, prop.getProperty(variable2));
		} catch (Exception e) {
			fail(e.getMessage());
		}

	}

	/**
	 * Test method for
	 * {@link ClassLoaderUtils#getResourceFile(com.quatavio.ws.QuatavioWS, java.lang.String)}.
	 */
	public void testGetResourceFile() {

		String FILE_NAME = "test.txt";
		String RECORD_ID = "1234";

		QuatavioWS mock = EasyMock.createMock(QuatavioWS.class);

		// Statics to be tested
		String moduleName = "System";
		String[] objectTypeNames = new String[] { "ResourceFile" };
		String associatedModuleName = "";
		String associatedObjectTypeName = "";
		String[] guiNames = new String[0];
		Filter f = new Filter();
		f.setDataType(320);
		f.setOperator(10);
		f.setSectionName("General");
		f.setFieldName("NameTX");
		f.setValue(FILE_NAME);
		int start = 0;

		// Set the results of the above query to match what we want below
		QueryResult qr = new QueryResult();
		qr.setTotalResults(1);
		qr.setContinuationToken(null);

		QueryResponseHelper[] queryResponseHelpers = new QueryResponseHelper[1];
		qr.setQueryResponseHelpers(queryResponseHelpers);

		QueryResponseHelper qrh = new QueryResponseHelper();
		queryResponseHelpers[0] = qrh;
		qrh.setRecordId(RECORD_ID);
		qrh.setBoId(null);
		qrh.setAssocBoId(null);
		qrh.setAssocId(null);
		qrh.setQueryResponseColumns(new QueryResponseColumn[0]);

		try {
			// Perform the above query operation and return qr (above)
			expect(
					mock.runDynamicQuery((String) anyObject(), eq(moduleName), aryEq(objectTypeNames),
							aryEq(guiNames), eq(associatedModuleName),
							eq(associatedObjectTypeName), anyInt(), (DisplayLabel[]) anyObject(),
							(DisplayLabel[]) anyObject(), (FieldSortOrder[]) anyObject(),
							(Filter[]) anyObject(), (AssociationFilter[]) anyObject(), eq(start),
							geq(1))).andReturn(qr);
		} catch (Exception e1) {
			fail(e1.getMessage());
		}

		// Start by creating the file location and file (in the
		// tmp directory)
		File file = new File(System.getProperty("java.io.tmpdir"), FILE_NAME + "mock");
		try {
			boolean success = true;

			if (!file.exists()) {
				success = file.createNewFile();
			}

			if (!success) {
				fail("Failed to create test file");
			}
		} catch (IOException e2) {
			fail(e2.getMessage());
		}

		// Start by populating the new file with some data
		String fileData = "ABCDEFG";

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e3) {
			e3.printStackTrace();
			fail(e3.getMessage());
		}

		PrintStream p = new PrintStream(out);
		p.println(fileData);
		p.close();

		DataHandler dh = new DataHandler(new FileDataSource(file));

		Response content = new Response();
		content.setContent(dh);

		try {
			expect(
					mock.download(new Content(Long.valueOf(Long.parseLong(RECORD_ID)), null,
							(String) anyObject(), FILE_NAME, null))).andReturn(content);
		} catch (Exception e4) {
			fail(e4.getMessage());
		}

		try {
			replay(mock);
			// The returned file is named "test.txt", separate from the test.txtmock source file.
			File resourceFile = ClassLoaderUtils.getResourceFile(mock, FILE_NAME);
			// Test the results
			assertEquals(FILE_NAME, resourceFile.getName());

			FileInputStream fstream = new FileInputStream(file);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine = br.readLine();

			assertEquals(fileData, strLine);
		} catch (Exception e) {
			fail(e.getMessage());
		}

		// Lets try this if a ResourceFile does not exist
		String FILE_NAME1 = "test.txt";

		QuatavioWS mock1 = EasyMock.createMock(QuatavioWS.class);

		// Statics to be tested
		String moduleName1 = "System";
		String[] objectTypeNames1 = new String[] { "ResourceFile" };
		String associatedModuleName1 = "";
		String associatedObjectTypeName1 = "";
		String[] guiNames1 = new String[0];
		int start1 = 0;

		try {
			// Perform the above query operation and return no result
			expect(
					mock1.runDynamicQuery((String) anyObject(), eq(moduleName1),
							aryEq(objectTypeNames1), aryEq(guiNames1), eq(associatedModuleName1),
							eq(associatedObjectTypeName1), anyInt(), (DisplayLabel[]) anyObject(),
							(DisplayLabel[]) anyObject(), (FieldSortOrder[]) anyObject(),
							(Filter[]) anyObject(), (AssociationFilter[]) anyObject(),
							eq(start1), geq(1))).andReturn(null);
		} catch (Exception e) {
			fail(e.getMessage());
		}

		try {
			replay(mock1);
			ClassLoaderUtils.getResourceFile(mock1, FILE_NAME1);
			// fail throws an AssertionFailedError, which is an Error, so the catch below does not
			// swallow it.
			fail("Exception not thrown.");
		} catch (Exception e1) {
			// This Java assert runs only when assertions are enabled. The message check below
			// always runs.
			assert (e1 instanceof FileNotFoundException);
			assertEquals("Could not find the ResourceFile [" + FILE_NAME1 + "].", e1.getMessage());
		}

	}

	/**
	 * Test method for
	 * {@link ClassLoaderUtils#printResponse(javax.servlet.http.HttpServletResponse, java.lang.StringBuilder)}.
	 */
	public void testPrintResponse() throws IOException {
		MockHttpServletResponse response = new MockHttpServletResponse();
		ClassLoaderUtils.printResponse(response, new StringBuilder("ABCDEFG"));
		// The text is wrapped in a minimal HTML page. The check stops at "<body", so the body tag
		// may carry attributes.
		assertTrue(response.toString(), response.toString().startsWith("<html><head></head><body"));
		assertTrue(response.toString(), response.toString().contains("ABCDEFG</body></html>"));
	}

	/**
	 * Test method for
	 * {@link ClassLoaderUtils#writeStreamToFile(java.io.InputStream, java.io.File)}.
	 */
	public void testWriteStreamToFile() throws IOException {
		File file = new File(System.getProperty("java.io.tmpdir"), "test.txtwrite");
		// writeStreamToFile returns the very File it was given, not a new one.
		assertSame(file, ClassLoaderUtils.writeStreamToFile(new java.io.ByteArrayInputStream("ABCDEFG".getBytes()), file));
		// The bytes come from the default charset, but plain ASCII text reads the same as UTF-8.
		assertEquals("ABCDEFG", org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8"));
		// Removes the file so a later run starts without it.
		assertTrue(file.delete());
	}

}
