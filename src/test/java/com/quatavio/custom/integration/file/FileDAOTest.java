/*
 * Unit tests for FileDAO that combine real file I/O under the target folder with EasyMock partial
 * mocks. The write and rename tests build their settings with getTestIntegrationObject, create
 * real files and delete what they created. The helper tests build FileDAO with the no-arg
 * constructor or createMockBuilder and assign io directly. Each stubs one collaborator method, so
 * only the method under test runs its real code. Two further tests check BOMInputStream.skipBOM on
 * a resource file, on plain text and on empty input.
 */
package com.quatavio.custom.integration.file;

import com.quatavio.custom.integration.QuatavioWSMock;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.service.query.wrapper.QueryResultWrapper;
import com.quatavio.custom.integration.util.JSONUtils;
import com.quatavio.ws.dto.QueryResult;
import com.quatavio.ws.dto.content.InvalidContentException;
import com.quatavio.ws.dto.content.InvalidDocumentTypeException;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.wink.json4j.JSONObject;
import org.easymock.EasyMock;

/**
 * This class is a unit test to the {@link FileDAO} class.
 */
public class FileDAOTest extends TestCase {

	/**
	 * A unit test to the {@link FileDAO#write(QuatavioResultSet, List)} method
	 * 
	 * @throws Exception
	 */
	public void testWrite() throws Exception {
		// The mock client supplies dummy query data, which is loaded into the result set before
		// write runs.
		QuatavioWSMock client = new QuatavioWSMock();
		QuatavioResultSet trs = new QuatavioResultSet(client);
		QueryResult qr = client.dummyData(null);
		trs.populateRowSet(new QueryResultWrapper(qr));

		IntegrationObject io = this.getTestIntegrationObject();
		// Outbound makes the constructor try to load an xslt; a failure there is tolerated and
		// changes nothing for flat output.
		io.setDirection("Outbound");
		FileDAO fdao = new FileDAO(client, io);
		List<Long> recordIds = new ArrayList<Long>();

		ResultsHelper results = fdao.write(trs, recordIds);
		// Good must equal the total, so every dummy row has to be written without an exception.
		assertEquals("results do not match", trs.getTotalResults().intValue(), results.getGood());
		// The file is looked up under the configured name; write uses exactly that name only when
		// overwrite is on, because getFileName otherwise adds a timestamp.
		File f = new File(io.getFilePath(), io.getFileName());
		assertTrue("file does not exist", f.exists());
		assertTrue("file is not file", f.isFile());
		// Deleting the file both checks that it is a real file and leaves no output behind in
		// target.
		assertTrue("could not delete file.", f.delete());

	}
	
	/**
	 * A unit test to the {@link FileDAO#renameImportedFile(QuatavioWS)} method
	 * 
	 * @throws InvalidContentException
	 * @throws InvalidDocumentTypeException
	 * @throws IOException
	 */
	public void testRenameProcessedFile() throws InvalidContentException, InvalidDocumentTypeException, IOException {
		IntegrationObject io = getTestIntegrationObject();
		QuatavioWSMock client = new QuatavioWSMock();
		io.setDirection("Inbound");
		// With overwrite off, the processed copy gets a timestamped name in the processed folder.
		io.setOverwrite(false); //force creation
		FileDAO fdao = new FileDAO(client, io);
		File f = new File(io.getFilePath(), io.getFileName());

		
		// Append mode creates the source file if it is absent, so renameImportedFile has something
		// to move and takes its non-null path.
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(f.getAbsolutePath(), true));
		dos.write("test".getBytes());
		dos.close();
		
		File newFile = fdao.renameImportedFile(client); //rename file
		
		assertNotNull(newFile); //check returned file object

		assertTrue("file doesn't exist", newFile.exists()); //check new path exists
		
		String p = newFile.getParent();	
		// The returned File must sit under the processed subfolder built by
		// getProcessedFolderPath.
		assertTrue("path doesn't contain processed folder.", p.contains(FileDAO.PROCESSED_FOLDER)); //validate new path
		assertTrue("could not delete new file.", newFile.delete()); //delete check
		// The folder can be deleted only once it is empty, which is why the file is deleted first.
		assertTrue("could not delete processed folder.", newFile.getParentFile().delete());
		
	}
	
	/**
	 * Get a IntegrationObject object for testing.
	 * 
	 * @return io
	 */
	protected IntegrationObject getTestIntegrationObject() {
		IntegrationObject io = new IntegrationObject();
		io.setFileName("test.txt");
		// A relative path, resolved against the working directory of the test run.
		io.setFilePath("target");
		// FileDAO writes the delimiter string as given, between columns.
		io.setDelimiter("PIPE");
		io.setIncludeRecordId(true);
		
		return io;
	}
	public void testBomRemove() throws IOException {
		String theString = "testing 123";
		// The resource is looked up next to this class; after skipping, its content must equal
		// theString exactly.
		InputStream is = this.getClass().getResourceAsStream("bomTest.txt");
		BOMInputStream actualIS = new BOMInputStream(is).skipBOM();
		String actual = IOUtils.toString(actualIS, "UTF-8");
		String expected = theString;
		assertNotNull(actual);
		assertEquals(expected, actual);
		
	}
	
	public void testNullAndNoBomRemove() throws IOException {
		String theString = "blah";
		// Input without a leading marker must pass through unchanged.
		BOMInputStream actualIS = new BOMInputStream(new ByteArrayInputStream(theString.getBytes())).skipBOM();
		String actual = IOUtils.toString(actualIS, "UTF-8");
		String expected = theString;
		assertNotNull(actual);
		assertEquals(expected, actual);
		// Empty input must yield an empty string rather than null or an error.
		theString = "";
		actualIS = new BOMInputStream(new ByteArrayInputStream(theString.getBytes())).skipBOM();
		actual = IOUtils.toString(actualIS, "UTF-8");
		expected = theString;
		assertNotNull(actual);
		assertEquals(expected, actual);
		
	}
	
	/**
	 * A unit test to the {@link FileDAO#getHeaderIndex(String[])} method.
	 */
	public void testGetHeaderIndex() {
		QuatavioWSMock client = new QuatavioWSMock();
		IntegrationObject io = getTestIntegrationObject();
		FileDAO fdao = new FileDAO(client, io);
		// A blank entry and a repeated name: the expected map holds two keys, ex1 at its first
		// position 0 and ex2 at 2.
		String[] columns = {"ex1", "", "ex2", "ex1"};
		Map<String,Integer> map = fdao.getHeaderIndex(columns);
		assertTrue(map.size() == 2);
		assertEquals(Long.valueOf(0), Long.valueOf(map.get("ex1")));
		assertEquals(Long.valueOf(2), Long.valueOf(map.get("ex2")));
		
	}
	
    /**
      * A Unit test for the handleJSONResultSet method, Localized query.
      * 
      */
    public void testHandleJSONResultSet_Localized() throws Exception {
        IntegrationObject io = new IntegrationObject();
        io.setIsLocalizedOutboundQuery(true);

        QuatavioResultSet mockQuatavioResultSet = EasyMock.createMock(QuatavioResultSet.class);

        JSONObject mockJSONObject = new JSONObject();

        // The expectation uses null for both record ids and dataMap: null is passed in, and the
        // partial mock's dataMap field is never set.
        JSONUtils mockJSONUtils = EasyMock.createMock(JSONUtils.class);
        EasyMock.expect(mockJSONUtils.resultSetLocalizedToJson_(mockQuatavioResultSet, null, false, null)).andReturn(mockJSONObject);

        // Only getJSONUtils is mocked, so handleJSONResultSet runs for real and must choose the
        // localized converter.
        FileDAO mockfileDAO = EasyMock.createMockBuilder(FileDAO.class).addMockedMethod("getJSONUtils").createMock();
        mockfileDAO.io = io;
        EasyMock.expect(mockfileDAO.getJSONUtils()).andReturn(mockJSONUtils);

        // Once replayed, a call to the other converter has no matching expectation and fails the
        // test.
        EasyMock.replay(mockQuatavioResultSet, mockJSONUtils, mockfileDAO);
        mockfileDAO.handleJSONResultSet(mockQuatavioResultSet, null);
    }
    
    /**
      * A Unit test for the handleJSONResultSet method, Non Localized query.
      * 
      */
    public void testHandleJSONResultSet_NotLocalized() throws Exception {
        IntegrationObject io = new IntegrationObject();
        io.setIsLocalizedOutboundQuery(false);

        QuatavioResultSet mockQuatavioResultSet = EasyMock.createMock(QuatavioResultSet.class);

        JSONObject mockJSONObject = new JSONObject();

        JSONUtils mockJSONUtils = EasyMock.createMock(JSONUtils.class);
        // Expects the plain converter with null record ids and the unset dataMap; a call to the
        // localized one would fail the test.
        EasyMock.expect(mockJSONUtils.resultSetToJson_(mockQuatavioResultSet, null, null)).andReturn(mockJSONObject);

        FileDAO mockfileDAO = EasyMock.createMockBuilder(FileDAO.class).addMockedMethod("getJSONUtils").createMock();
        mockfileDAO.io = io;
        EasyMock.expect(mockfileDAO.getJSONUtils()).andReturn(mockJSONUtils);

        EasyMock.replay(mockQuatavioResultSet, mockJSONUtils, mockfileDAO);
        mockfileDAO.handleJSONResultSet(mockQuatavioResultSet, null);
    }
    
    /**
     * Unit test for the handleColumnValue(..) method for a Localized query.
     * @throws Exception
     */
    public void testHandleColumnValue_Localized() throws Exception {
        IntegrationObject io = new IntegrationObject();
        io.setIsLocalizedOutboundQuery(true);
        
        // Only getDisplayValue is mocked, so a call to the unmocked getValue would return the real
        // field, not the stubbed text.
        QuatavioRow.Data mockData = EasyMock.createMockBuilder(QuatavioRow.Data.class).addMockedMethod("getDisplayValue").createMock();

        EasyMock.expect(mockData.getDisplayValue()).andReturn("SomeDisplayValue");
        EasyMock.replay(mockData);
        
        // The no-arg constructor sets no io, so it is assigned by hand before handleColumnValue
        // reads it.
        FileDAO fileDAO = new FileDAO();
        fileDAO.io = io;
        
        assertEquals("SomeDisplayValue", fileDAO.handleColumnValue(mockData));
    }
    
    /**
     * Unit test for the handleColumnValue(..) method for a Non Localized query.
     * @throws Exception
     */
    public void testHandleColumnValue_NotLocalized() throws Exception {
        IntegrationObject io = new IntegrationObject();
        io.setIsLocalizedOutboundQuery(false);
        
        // Only getValue is stubbed, to prove the non-localized branch reads the raw value.
        QuatavioRow.Data mockData = EasyMock.createMockBuilder(QuatavioRow.Data.class).addMockedMethod("getValue").createMock();

        EasyMock.expect(mockData.getValue()).andReturn("SomeValue");
        EasyMock.replay(mockData);
        
        FileDAO fileDAO = new FileDAO();
        fileDAO.io = io;
        
        assertEquals("SomeValue", fileDAO.handleColumnValue(mockData));
    }

    /**
      * A Unit test for handleColumnLabelWrite(...) method.
      * 
      */
    public void testHandleColumnLabelWrite() throws UnsupportedEncodingException, IOException {
        // Only the encoding step is stubbed, so the real write method must obtain its bytes from
        // handleColumnLabelEncoding.
        FileDAO mockFileDao = EasyMock.createMockBuilder(FileDAO.class).addMockedMethod("handleColumnLabelEncoding").createMock();
        // The stream mock is not replayed, so writing to it is only recorded and not checked.
        DataOutputStream mockDataOutputStream = EasyMock.createMock(DataOutputStream.class);
        QuatavioRow.Data mockData = EasyMock.createMock(QuatavioRow.Data.class);
        
        EasyMock.expect(mockFileDao.handleColumnLabelEncoding(mockData)).andReturn("SomeCharByteArray".getBytes());
        
        EasyMock.replay(mockFileDao, mockData);
        
        mockFileDao.handleColumnLabelWrite(mockDataOutputStream, mockData);
    }
    
    /**
     * Unit test for the handleColumnLabelEncoding(..) method.
     * @throws IOException
     */
    public void testHandleColumnLabelEncoding() throws IOException {
        // The label must come back as the exact UTF-8 bytes of the multi-byte text read from
        // mbcsTest.txt.
        String expectedEncodedString = FileUtils.readFileToString(new File(getClass().getResource("mbcsTest.txt").getFile()), "UTF-8");
        QuatavioRow.Data mockData = EasyMock.createMockBuilder(QuatavioRow.Data.class).addMockedMethod("getLabel").createMock();

        EasyMock.expect(mockData.getLabel()).andReturn(expectedEncodedString);
        EasyMock.replay(mockData);
        FileDAO fileDAO = new FileDAO();
        assertTrue("Label not correctly encoded for mbcs",Arrays.equals(expectedEncodedString.getBytes("UTF-8"), fileDAO.handleColumnLabelEncoding(mockData)));
    }
    
    /**
     * A Unit test for handleColumnValueWrite(...) method.
     * 
     */
   public void testHandleColumnValueWrite() throws UnsupportedEncodingException, IOException {
       // Both helpers are stubbed, leaving only handleColumnValueWrite's real body to run against
       // the stream mock.
       FileDAO mockFileDao = EasyMock.createMockBuilder(FileDAO.class).addMockedMethod("handleColumnValueEncoding").addMockedMethod("handleColumnValue").createMock();
       DataOutputStream mockDataOutputStream = EasyMock.createMock(DataOutputStream.class);
       QuatavioRow.Data mockData = EasyMock.createMock(QuatavioRow.Data.class);
       
        EasyMock.expect(mockFileDao.handleColumnValue(mockData)).andReturn("SomeCharByteArray");
        EasyMock.expect(mockFileDao.handleColumnValueEncoding(mockData)).andReturn("SomeCharByteArray".getBytes());
       
       EasyMock.replay(mockFileDao, mockData);
       
       mockFileDao.handleColumnValueWrite(mockDataOutputStream, mockData);
   }
    
    /**
     * Unit test for the handleColumnValueEncoding(..) method.
     * @throws IOException
     */
    public void testHandleColumnValueEncoding() throws IOException {
        // handleColumnValue is stubbed, so neither io nor the localization switch plays a part and
        // only the UTF-8 conversion is checked.
        FileDAO mockFileDao = EasyMock.createMockBuilder(FileDAO.class).addMockedMethod("handleColumnValue").createMock();
        QuatavioRow.Data mockData = EasyMock.createMock(QuatavioRow.Data.class);
        String expectedEncodedString = FileUtils.readFileToString(new File(getClass().getResource("mbcsTest.txt").getFile()), "UTF-8");

        EasyMock.expect(mockFileDao.handleColumnValue(mockData)).andReturn(expectedEncodedString);
        
        EasyMock.replay(mockFileDao, mockData);
        
        assertTrue("Value not correctly encoded for mbcs",Arrays.equals(expectedEncodedString.getBytes("UTF-8"), mockFileDao.handleColumnValueEncoding(mockData)));
    }

}
