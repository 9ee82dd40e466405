package com.quatavio.custom.integration.file;

import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.DataMap.DataColumn;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.DateUtils;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.Filter;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.QueryResponseColumn;
import com.quatavio.ws.dto.QueryResponseHelper;
import com.quatavio.ws.dto.QueryResult;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Integration for loading flat files into DataConnect staging tables
 *
 */
public final class FileToDC extends FileDAO {
	public static Logger LOG = Logger.getLogger(FileToDC.class);

	/**
	 * Constructor used to set QuatavioWS and IntegrationObject
	 * 
	 * @param client
	 * @param io
	 */
	public FileToDC(QuatavioWS client, IntegrationObject io) {
		super(client, io);
	}

	/**
	 * NO-ARGS constructor for testing ONLY
	 */
	FileToDC() {
		// empty constructor for unit test
	}

	/**
	 * Returned for blank numeric values on MS SQL Server, so the insert receives a null parameter.
	 */
	private static final String DB_NULL = null;
	
	/**
	 * Method to merge a set of ResultsHelper into a single result.
	 * 
	 * @param resultsList
	 * @return merged result
	 */
	private ResultsHelper mergeResults(List<ResultsHelper> resultsList) {
		ResultsHelper results = new ResultsHelper();
		// A null or empty list yields an empty result.
		if (resultsList != null && resultsList.size() > 0) {
			for (ResultsHelper r : resultsList) {
				results.add(r);
			}
		}
		return results;
	}

	/**
	 * Method to read the dataMap, process files according to the map and load
	 * the rows into the DataConnect staging table.
	 * 
	 * @param map
	 * @return results of the import, marked as failed if the job could not be created
	 * 
	 */
	public ResultsHelper importFileToDC(DataMap map) {

		Database database = new Database(io);

		// Generate Job Number
		int jobNumber = database.getJobNumber();
		String boName = io.getDataConnectBo();
		int concurrency = io.getDataConnectConcurrency();
		// This can throw IllegalStateException, which is not caught here and leaves this method
		// before any job is created.
		String jobName = generateJobName(boName, concurrency, jobNumber);
		boolean validate = io.getDataConnectValidate();
		boolean loadStagingTable = io.loadStagingTable();
		ResultsHelper results;

		// Insert job
		int success = 0;
		// Validate-only runs create no job row. Any insert result other than 1 counts as a
		// failure.
		if (validate && !loadStagingTable) {
			success = 1;
		} else {
			success = database.insertNewDataConnectJob(jobNumber, jobName, concurrency, boName, this.userId);
		}
		
		if (success == 1) {
			// Type 1 runs one map and updates the job itself. Other types run the parent map, then
			// follow the chain of dependent integrations.
			if (isStandardDC(io.getDataConnectType())){
				return importFileToDCChild(map, jobNumber, jobName);
			} else {
				List<ResultsHelper> resultsList = new LinkedList<ResultsHelper>();
				
				// Process parent
				ResultsHelper rh = importFileToDCChild(map, jobNumber, jobName);
				resultsList.add(rh);
				
				boolean hasDependent = true;
				while (hasDependent) {
					try{
						String name = io.getDataConnectDependent();
						if(StringUtils.isEmpty(name)){
							hasDependent = false;
						} else {
							// The io field is replaced, so the next dependent name is read from
							// this dependent, and after the loop this object holds the last
							// dependent's settings.
							io = this.getIntegrationObjectByName(io.getDataConnectDependent());
							ResultsHelper rhDependent = importFileToDCChild(io.getDataMap(this.client), jobNumber, jobName);
							resultsList.add(rhDependent);
							
						}
					} catch(Exception e) {
						// Any dependent failure marks the parent's result failed and ends the
						// chain; results gathered so far are still merged.
						LOG.error(e,e);
						rh.addToMessage(e.getMessage());
						rh.markIntegrationFailed();
						hasDependent = false;
					}
				}
								
				results = mergeResults(resultsList);
				
				// For these types the job is updated once here for the whole chain, and only if no
				// row failed and no step was marked failed. validate and loadStagingTable come
				// from the first integration.
				if ((!validate || loadStagingTable) && results.getBad() == 0 && results.isIntegrationSuccessful()) {
					database.updateDataConnectJob(jobNumber, jobName);
				}
				return results;
			}
		} else {
			// Could not create job, return a failed run
			results = new ResultsHelper();
			// No rows are read when the job cannot be created.
			results.addToMessage("Could not create the DataConnect job [" + jobNumber + ", " + jobName + "].");
			results.markIntegrationFailed();
			return results;
		}
	}
	
	private boolean isStandardDC(int dcType){
		if (1 == dcType)
			return true;
		else
			return false;
	}

	private ResultsHelper importFileToDCChild(DataMap map, int jobNumber, String jobName) {
		boolean validate = io.getDataConnectValidate();
		int maxErrors = io.getDataConnectMaxErrors();
		boolean createErrorFile = io.getDataConnectErrorFile();
		boolean loadStagingTable = io.loadStagingTable();

		ResultsHelper results = new ResultsHelper();
		DataInputStream dis = null;
		
		try {
	
			List<DataColumn> columns = map.getColumns();
			Map<String, Integer> headerIndex = null; // populated later
			FileDAO fdao = new FileDAO(client, io);
			Database database = new Database(io);
			BOMInputStream bis = null;
			
			try {
				bis = new BOMInputStream(fdao.read(client)).skipBOM();
				dis = new DataInputStream(bis);
			} catch (FileNotFoundException e) { // if no file is found, no
												// error
				ClassLoaderUtils.Log("Could not locate file for import[" + e.getMessage()
						+ "]. Processing halted.", LOG, io.isDebug());
				// Unlike the flat-file import, a missing file is not a failure: the run returns
				// empty results.
				return results;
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
			String insertSQL = "";
			List<String> labels = new LinkedList<String>();
			List<String> dbColumnNames = new LinkedList<String>();
			String label = null;
			int insertCount = 0;
			StringBuilder sb = new StringBuilder();
			RecordValidation rv = new RecordValidation(client, io);
			String recordValidationMessage = "";
			int cid = 0;
			int errorCount = 0;
	
			String line;
			while ((line = reader.readLine()) != null) {
				// Max Number of Errors Enforcement
				if ((maxErrors > 0) && (errorCount > (maxErrors - 1))) {
					LOG.info("Stopped processing data file rows because max error count [" + maxErrors + "] reached.");
					break;
				}
				
				String[] row = line.split(Pattern.quote(io.getDelimiter()));
				if (lineCount == 0) {
					// Header column detected
					headerIndex = getHeaderIndex(row);
					// The header goes first, so the error file content starts with it, followed by
					// each failed line.
					sb.append(line);
					sb.append("\n");
				}
	
				if (lineCount > 0) {
	
					// Each data row gets its own parameter list, starting with fixed values and
					// followed by one value per mapped column.
					LinkedList<Object> params = database.getStaticDCParams(jobNumber, lineCount, map.getGuiName(), cid);
	
					for (DataColumn column : columns) {
						try {
							label = StringUtils.trimToEmpty(column.getExternal());
							// Labels and database column names are gathered only while insertSQL
							// is empty, that is during the first data row. The statement built
							// from them below is reused for every later row.
							if (StringUtils.isEmpty(insertSQL)) {
								handleLabelsAndDBColumnNames(labels, label, dbColumnNames, column.getName());
							}
	
							// An unknown external name is rethrown, leaves the row loop and fails
							// the whole import without renaming the file.
							int index = headerIndex.get(label).intValue();
							value = row[index];
	
						} catch (NullPointerException npe) {
							/*
							 * If developer provides wrong external name and
							 * does something simple like placing extra space
							 * between name, or let's say developer missed
							 * providing a column name in map file, the user is
							 * notified of this error in the exception, instead
							 * of null pointer exception.
							 */
							throw new NullPointerException(validate ? String.format("\tThe %s external column for the %s field was not found in the data file. Include the %s column in the data file.\n", column.getExternal(),
									column.getName(), column.getExternal())
									: "Could not find the column[" + column.getExternal() + "] in the file you are trying to process. " + "Please double check your mappings and verify they are correct. ");
						} catch (ArrayIndexOutOfBoundsException e) {
							// Maybe the mapping is incorrect, the column is not
							// found in the arrays.
							ClassLoaderUtils.Log("Could not find the index value for column[" + columnIndex + "] on row[" + lineCount + "]. Assuming entry is blank.", LOG, io.isDebug());
							value = "";
						}
	
						// When validating, column values are not added to the parameters.
						if (!validate) {
							value = DateUtils.checkDateFormat(column, value);
							value = handleValueForEmptyNumberField(database, column, value);
	
							// A DC_CID column replaces slot 1 of the fixed parameters instead of
							// being appended.
							if ("DC_CID".equalsIgnoreCase(label)) {
								params.set(1, value);
							} else {
								params.add(value);
							}
						}
	
						// Only used in log messages.
						columnIndex += 1;
					}
	
					MetaRecord meta = null;
					IntegrationRecord ir = new IntegrationRecord(map.getModuleId().intValue(), map.getBoId().longValue(), map.getBoName(), map.getGuiId()
							.longValue(), -1L, -1L, map.getActionName());
					meta = new MetaRecord(ir);
	
					recordValidationMessage = (validate ? validate(row, headerIndex, rv, params, lineCount + 1) : "");
	
					columnIndex = 0; // reset
					if (StringUtils.isEmpty(insertSQL)) {
						insertSQL = database.buildInsertStatementForDC(map.getStagingName(), dbColumnNames);
					}
	
					if (StringUtils.isNotBlank(recordValidationMessage)) {
						// Validation failures count toward the max-error limit.
						errorCount++;
	
						// Validation failed
						// Append the original data line to invalid record string
						sb.append(line);
						sb.append("\n");
						results.addFailureRecord(meta, recordValidationMessage, value, lineCount + 1);
					} else {
						try { // Checking to see if the insertSQL will be
								// successful
	
							if (validate && !loadStagingTable) {
								// Validate: no data will be inserted
								results.addGood(1);
							} else {
								ClassLoaderUtils.Log("Calling SQL: [" + insertSQL + "] with params[" + StringUtils.join(params.toArray(), ", ") + "]", LOG, io.isDebug());
								insertCount = database.getDatabaseHandle().update(insertSQL, params.toArray());
								results.addGood(insertCount);
							}
						} catch (Exception e) {
							// Insert failures also count toward the limit. In validate mode the
							// message goes into the validation summary, otherwise into the run's
							// messages.
							errorCount++;
							String msg = "Error inserting row with sql[" + insertSQL + "] with params[" + StringUtils.join(params.toArray(), ", ") + "] " + e.getMessage();
							LOG.error(e + " => " + msg, e);
							String validationMsg = String.format("\tRecord passed validation but cannot be loaded into the staging table. See the following exception report for more information:\n%s\n", e.getMessage());
							if (validate) {
								rv.addErrorToIntegrationSummary(validationMsg, lineCount + 1);
							} else {
								results.addToMessage(msg);
							}
							results.addFailureRecord(meta, validate ? validationMsg : msg, value, lineCount + 1);
						}
					}
				}
				lineCount++;
	
			}
			dis.close();
			if (validate) {
				results.addToMessage(rv.getIntegrationSummary());
				// Error file content is only produced in validate mode, and only when at least one
				// row failed.
				if ((errorCount > 0) && createErrorFile) {
					results.setInvalidRecordFileString(sb.toString());
				}
			}
	
			try {
	
				// Loading after validation updates the job when any row succeeded; a plain load
				// updates it only when no row failed. Non-standard types are updated by the caller
				// instead.
				if (!validate || loadStagingTable) {
					if (validate) {
						if ((results.getGood() > 0) && isStandardDC(io.getDataConnectType())) {
							database.updateDataConnectJob(jobNumber, jobName);
						}
					} else if (results.getBad() == 0 && isStandardDC(io.getDataConnectType())) {
						database.updateDataConnectJob(jobNumber, jobName);
					}
				}
	
				// Finally, rename the file
				fdao.renameImportedFile(this.client);
			} catch (Exception e) {
				// A failed job update or rename only adds a message; the run is not marked failed.
				LOG.error(e, e);
				results.addToMessage(e.getMessage());
			}
		} catch(Exception e) {
			// Anything else ends the run marked failed; counts gathered so far are kept.
			LOG.error(e,e);
			results.addToMessage(e.getMessage());
			results.markIntegrationFailed();
		} finally {
			IOUtils.closeQuietly(dis);
		}
		return results;
	}
	
	String handleValueForEmptyNumberField(Database database, DataColumn column, String value) {
		if(database.isMSSQL() && "numeric".equalsIgnoreCase(column.getFieldType()) && StringUtils.isBlank(value)) {
			return DB_NULL; // MS SQL Server - blank cannot be inserted for numeric values 
		} else {
			return value;
		}
	}
	
	void handleLabelsAndDBColumnNames(List<String> labels, String label, List<String> dbColumnNames, String dbColumnName) {
		labels.add(label);
		dbColumnNames.add(dbColumnName);
	}
	
	/**
	 * Exceptions from validation become the row's message, so the row counts as failed instead of
	 * stopping the file.
	 */
	String validate(String[] row, Map<String, Integer> headerIndex, RecordValidation rv, LinkedList<Object> params, int rowNum) {
		try {
			
			return rv.validate(row, headerIndex, params, rowNum);
		} catch (Exception e) {
			LOG.error(e, e);
			return e.toString();
		}
	}

	String generateJobName(String boName, int concurrency, int jobNumber) {

		StringBuilder sb = new StringBuilder();

		// Detect automation DC implementation
		long ioRecordId = io.getRecordId();
		int maxResultCount = 1;
		Association[] dlItemArray = null;
		try {
			dlItemArray = client.getAssociatedRecords(ioRecordId, "Belongs To", maxResultCount);
		} catch (Exception e) {
			LOG.error(e, e);
		}
		// Only the first "Belongs To" association is fetched. A lookup error is logged and treated
		// as no association.
		if (dlItemArray == null || dlItemArray.length == 0 || !dlItemArray[0].getObjectTypeName().equals("triDataLoadItem")) {
			// no association with data load item, so this is a regular automation integration
			sb.append(boName);
			// Example: boName "Job" with concurrency 1 and job number 42 gives "Job42"; any other
			// concurrency gives "Job".
			if (1 == concurrency) {
				// concurrency option 1 requires the job number to be appended
				sb.append(jobNumber);
			}
		} else {
			// data load is running this integration, so we need the data load set name, which should be the job name in the external data connect table
			Association dlItem = dlItemArray[0];
			long dlItemRecordId = dlItem.getAssociatedRecordId();

			DisplayLabel displayLabel = new DisplayLabel("triDataLoadTX", "triDataLoadTX", "General");
			DisplayLabel[] displayLabels = { displayLabel };

			Filter recordIdFilter = new Filter();
			recordIdFilter.setSectionName("General");
			recordIdFilter.setFieldName("triRecordIdSY");
			recordIdFilter.setOperator(10);
			recordIdFilter.setDataType(320);
			recordIdFilter.setValue(String.valueOf(dlItemRecordId));
			Filter[] filters = { recordIdFilter };

			String[] dlItemName = { "triDataLoadItem" };
			String dlSetName = "";
			try {
				QueryResult qr = client.runDynamicQuery("", "triDataLoad", dlItemName, null, null, null, 2, displayLabels, null, null, filters, null, 1, Integer.MAX_VALUE - 1);
				QueryResponseHelper qrhs[] = qr.getQueryResponseHelpers();
				if(qrhs.length > 0){
					// Only the first column of the first result row is used as the set name.
					QueryResponseColumn qrcs[] = qrhs[0].getQueryResponseColumns();
					if(qrcs.length > 0){
						dlSetName = qrcs[0].getValue();
					}
				}
				if(dlSetName.isEmpty()){
					throw new Exception ("Data Load Set name not found despite Data Load execution detection.");
				}else{
					sb.append(dlSetName);
				}
			} catch (Exception e) {
				LOG.error(e, e);
				// A failed query or a missing set name is rethrown as IllegalStateException;
				// importFileToDC does not catch it.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return sb.toString();
	}
}
