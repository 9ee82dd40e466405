/*
 * Unit tests for the package-private helpers of FileFlat, each built with the no-argument
 * constructor so no web-service client or integration object is needed. They check that
 * handleActionName blanks or keeps the map's action name depending on the record id, the messages
 * thrown for a missing import file and for a file with no lines, and that an overall import
 * failure is recorded as a message and a failed status in ResultsHelper.
 */
package com.quatavio.custom.integration.file;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.ws.dto.IntegrationRecord;

import java.io.FileNotFoundException;

import junit.framework.TestCase;

public class FileFlatTest extends TestCase {
	
	private static final String BLANK = "";
	/**
	 * Mirrors FileFlat's private constant: handleActionName treats any record id at or below 0 as
	 * not found.
	 */
	private static final long RECORD_ID_NOT_FOUND = 0L;
	
	public void testHandleActionName() {
		FileFlat fileFlat = new FileFlat();
		DataMap map = new DataMap();
		map.setActionName("SomeActionName");
		IntegrationRecord ir = new IntegrationRecord(-1, -1L, null, -1L, -1L, -1L, map.getActionName());
		MetaRecord meta = new MetaRecord(ir);
		meta.setRecordId(12345L); // not 0 because that's used for upsert
		// 12345 > 0 takes the update branch, which overwrites the action name with an empty
		// string.
		fileFlat.handleActionName(meta, map);
		assertEquals("Action Name should be blank, when a record id exists", BLANK, meta.getIntRecord().getActionName());
	}

	public void testHandleActionName_NoRecordId() {
		FileFlat fileFlat = new FileFlat();
		DataMap map = new DataMap();
		map.setActionName("SomeActionName");
		IntegrationRecord ir = new IntegrationRecord(-1, -1L, null, -1L, -1L, -1L, map.getActionName());
		MetaRecord meta = new MetaRecord(ir);
		meta.setRecordId(RECORD_ID_NOT_FOUND);
		// The check 0 > 0 fails, so the map's action name is written back onto the record.
		fileFlat.handleActionName(meta, map);
		assertEquals("Action Name should be populated, when a record id does not exist", "SomeActionName", meta.getIntRecord().getActionName());
	}
	
	public void testHandleImportFileNotFoundException() {
		FileFlat fileFlat = new FileFlat();
		try {
			fileFlat.handleImportFileNotFoundException(new FileNotFoundException("SomeMessage"));
			fail("FileNotFoundException should have been thrown");
		} catch (FileNotFoundException e) {
			assertEquals("Import File Not Found Message is incorrect.", 
					"Could not locate file for import[SomeMessage].", 
					e.getMessage());
		}
	}

	public void testHandleFileHeaderValidation_Fail() {
		FileFlat fileFlat = new FileFlat();
		try {
			fileFlat.handleFileHeaderValidation(0); // no lines were read from the file
			fail("Exception should have been thrown");
		} catch (Exception e) {
			assertEquals("Import File Not Found Message is incorrect.", 
					"Import file contains no header columns.", 
					e.getMessage());
		}
	}

	public void testHandleFileHeaderValidation_Pass() throws Exception {
		FileFlat fileFlat = new FileFlat();
		// One line read, the header alone, is enough to pass; the test passes as long as nothing
		// is thrown.
		fileFlat.handleFileHeaderValidation(1);
	}
	
	public void testHandleOverallFileImportException() {
		FileFlat fileFlat = new FileFlat();
		ResultsHelper results = new ResultsHelper();
		fileFlat.handleOverallFileImportException(new FileNotFoundException("SomeMessage"), results);
		assertEquals("Incorrect Error Message.", 
				"\nSomeMessage",
				results.getMessageAsString());
		// handleOverallFileImportException calls markIntegrationFailed, which this assertion
		// relies on.
		assertFalse("Integration should have be in failure status.", results.isIntegrationSuccessful());
	}
}
