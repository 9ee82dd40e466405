package com.quatavio.custom.integration.file;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.DataMap.DataColumn;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.DateUtils;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationRows;
import com.quatavio.ws.dto.IntegrationSection;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Integration for delimited flat files
 *
 */
public final class FileFlat extends FileDAO {
	public static Logger LOG = Logger.getLogger(FileFlat.class);
	private static final int RECORD_ID_NOT_FOUND = 0;
	private static final int NO_HEADER_COLUMNS = 0;

	/**
	 * Constructor to set QuatavioWS and IntegrationObject
	 * 
	 * @param client
	 * @param io
	 */
	public FileFlat(QuatavioWS client, IntegrationObject io) {
		super(client, io);
	}
	
	/**
	 * NO_ARGS Constructor for testing ONLY 
	 */
	FileFlat() {
	}

	/**
	 * Method to read the dataMap, process files according to the map and create
	 * records in QUATAVIO.
	 * 
	 * @param map
	 * @return results of the import; marked as failed if the process resulted
	 *         in any unhandled exceptions
	 */
	public ResultsHelper importFile(DataMap map) {
		ResultsHelper results = new ResultsHelper();
		DataInputStream dis = null;
		try {

			IntegrationRecord ir = new IntegrationRecord(map.getModuleId().intValue(), map.getBoId().longValue(), map.getBoName(),
					map.getGuiId().longValue(), -1L, -1L, map.getActionName());
			if (StringUtils.isNotBlank(map.getBaseParent())) {
				ir.setObjectPath(map.getBaseParent());
			}
			
			MetaRecord meta = new MetaRecord(ir);
			List<DataColumn> columns = map.getColumns();
			Map<String, Integer> headerIndex = null; // populated later
			FileDAO fdao = new FileDAO(client, io);
			BOMInputStream bis = null;
			try {
				// The stream is opened past any byte order mark, so the first header name can
				// match a mapping's external name.
				bis = new BOMInputStream(fdao.read(client)).skipBOM();
				dis = new DataInputStream(bis);
			} catch (FileNotFoundException e) { // rethrown with a descriptive message
				// This always throws, so a missing file ends the import in the outer catch before
				// the reader below is built.
				handleImportFileNotFoundException(e);
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
			
			/*
			 * Used to count the rows we are dealing with
			 */
			int lineCount = 0;

			/*
			 * Index of actual column data from file.
			 */
			int columnIndex = 0;

			/*
			 * Actual String value from Array index of row[columnIndex]
			 */
			String value = "";
			String defaultValue = "";
			boolean processingRecord = true;
			String line;
			while ((line = reader.readLine()) != null) {
				// The delimiter is quoted so characters such as "|" match literally. split drops
				// trailing empty fields: "a,b,," gives two cells, and a mapping pointing past them
				// falls into the blank-value branch below.
				String[] row = line.split(Pattern.quote(io.getDelimiter()));
				// The first line only builds the name-to-position index; it is never saved as a
				// record.
				if (lineCount == 0) {
					// Header column detected
					headerIndex = getHeaderIndex(row);
				}

				if (lineCount > 0) {
					processingRecord = true; // initialize to True for every row
					meta = new MetaRecord(ir).copy(); // and a record of its own: nothing carries over from the row before
					
					for (DataColumn column : columns) {
						if(!processingRecord) {
							continue; // skip remaining columns if processing halted
						}
						defaultValue =  column.getDefaultValue();
						try {
							// A non-blank default always wins, even when the file holds a value
							// for that column.
							if(StringUtils.isBlank(defaultValue)) {
								// If default value is not defined, use value from data file
								try {
									// An unknown external name is not handled per row: the
									// rethrown exception leaves the loop and fails the whole
									// import, so later rows are not saved.
									int index = headerIndex.get(StringUtils.trimToEmpty(column.getExternal())).intValue();
									value = row[index];
								} catch (NullPointerException npe) {
									/*
									 * If developer provides wrong external name and does
									 * something simple like placing extra space between name, or let's say
									 * developer missed providing a column name in map file, the user
									 * is notified of this error in the exception, instead of
									 * null pointer exception.
									 */
									throw new NullPointerException("Could not find the column["
											+ column.getExternal()
											+ "] in the file you are trying to process. Please double check your mappings and verify they are correct. ");
								}
							} else {
								// Override value with default defined
								value = defaultValue;
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							// Maybe the mapping is incorrect, the column is not found in the arrays.
							ClassLoaderUtils.Log("Could not find the index value for column[" + columnIndex + "] on row[" + lineCount + "]. Assuming entry is blank.", LOG, io.isDebug());
							value = "";
						}

						DataColumn.SmartSection ss = column.getSmartSection();
						if(ss != null) {
							Long recordId = getRecordId(ss, value);
							// Without failOnError a failed lookup just leaves the section out, and
							// the row is still saved.
							if(recordId == null && ss.isFailOnError()) {
								recordId = -1L; // cannot process this row
								String msg = "Could not get recordId for smartSection[" + column.getSection() + "] on row[" + lineCount + "], column[" + columnIndex + "] with value[" + value + "]. Record was not saved.";
								LOG.error(msg);
								results.addToMessage(msg);
								results.addFailureRecord(meta, msg, value);
								processingRecord = false; // cannot save record, failOnError is true
								continue; // move to the next column
							}
							if (recordId != null) {
								IntegrationRows integrationRow = new IntegrationRows();
								integrationRow.setAction("APPEND");
								integrationRow.setRecordId(recordId);
								meta.addIntegrationSection(new IntegrationSection("find", column.getSection(), new IntegrationRows[] { integrationRow }));
							}
						} else { // not a smart section
							// Read-only columns still reach the key check below, so they can
							// identify the record without being written.
							if(!column.isReadOnly()) {
								if(column.isParent()) {
									/*
									 * Support ability to perform Hierarchy Upsert
									 * For Example:
									 * triInformOnParentSY=999999 - Update record with recordId 99999 as the parent record.
									 * triInformOnParentSY=BT001 - Find parent record using unique identifier BT001, then update record with new parent.
									 */
									Long recordId = getRecordId(column.getParentData(), value);
									// A parent that cannot be found is only logged; the record is
									// saved without a parent.
									if(recordId == null) {
										// could not determine recordId using column data provided
										ClassLoaderUtils.Log("Could not find recordId for parent[" + value + "]", LOG, io.isDebug());
									} else {
										// problem resolved, recordId is found 
										ClassLoaderUtils.Log("Applying parentRecordIdId[" + recordId + "] for upsert.", LOG, io.isDebug());
										meta.setParentRecordId(recordId);
									}
								} else {
									/*
									 * Normal Field, NOT UPSERT
									 */
									value = DateUtils.checkDateFormat(column, value);
									meta.addIntegrationField(column.getSection(), column.getName(), value);
								}
							}
						}
						/*
						 * Perform Upsert to make sure recordId = 0 means record
						 * is insert, and recordId > 0 means record is update.
						 */
						if(column.isKey()) {
							// With several key columns, the last one decides the record id and
							// action.
							Long recordId = getRecordId(map, column.getSection(), column.getName(), value);
							ClassLoaderUtils.Log("Applying recordId[" + recordId + "] for update.", LOG, io.isDebug());
							meta.setRecordId(recordId);
							handleActionName(meta, map);
						}

						/*
						 * Make sure column index should not be entertained
						 * when there is a defaultValue.
						 */
						if(StringUtils.isBlank(defaultValue)) {
							// columnIndex only feeds log messages and skips defaulted columns:
							// with columns A, B (default), C, column C is reported as 1.
							columnIndex += 1;
						}
					}
					columnIndex = 0; // reset
					if(processingRecord) {
						results.process(saveRecord(meta, io.isDebug()), meta, io.isDebug());
					}
				}
				// The header is counted too, so lineCount is 0 only for a file with no lines at
				// all.
				lineCount++; // next row
			}
			dis.close();
			// A header-only file passes and saves nothing. Any failure before this point skips the
			// rename and leaves the file in place.
			handleFileHeaderValidation(lineCount);
			
			// Finally, rename the file
			fdao.renameImportedFile(client);
		} catch (Exception e) {
			handleOverallFileImportException(e, results);
		} finally {
			IOUtils.closeQuietly(dis);
		}
		return results;
	}

	void handleActionName(MetaRecord meta, DataMap map) {
		// A record id above 0 is an update and sends no action name; 0 or below keeps the map's
		// action.
		if(meta.getRecordId() > RECORD_ID_NOT_FOUND) {
			meta.getIntRecord().setActionName(""); // normal update
		} else {
			meta.getIntRecord().setActionName(map.getActionName());
		}
	}

	void handleImportFileNotFoundException(FileNotFoundException e) throws FileNotFoundException {
		throw new FileNotFoundException("Could not locate file for import[" + e.getMessage() + "].");
	}
	
	void handleFileHeaderValidation(int lineCount) throws Exception {
		if(lineCount == NO_HEADER_COLUMNS) {
			// Do we have at least one column in the header?
			throw new Exception("Import file contains no header columns.");
		} 
	}
	
	/**
	 * Any exception becomes a message and a failed run; rows already processed keep their results.
	 */
	void handleOverallFileImportException(Exception e, ResultsHelper results) {
		LOG.error(e, e);
		results.addToMessage(e.getMessage());
		results.markIntegrationFailed();
	}
}
