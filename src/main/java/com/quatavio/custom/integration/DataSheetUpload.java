package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.pub.workflow.CustomParamBusinessConnectTask;
import com.quatavio.pub.workflow.CustomParamTaskResult;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.Record;
import com.quatavio.pub.workflow.WFStepInfo;
import com.quatavio.pub.workflow.WFVariable;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.ModuleDoesNotExistException;
import com.quatavio.ws.errors.ObjectTypeDoesNotExistException;
import com.quatavio.ws.errors.RecordDoesNotExistException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * This custom Workflow Task reads the completed data load spreadsheet stored on the Data Load Set record
 * and, for each given record, saves the data of its tab as a text file in that record's binary field.
 */
public class DataSheetUpload extends AbstractIntegration implements CustomParamBusinessConnectTask {

	protected static Logger LOG = Logger.getLogger(DataSheetUpload.class);
	public static final String DLSet_PARAM = "VARDLSet";

	@Override
	public CustomParamTaskResult execute(QuatavioWS client,
			Map parameters, long userId, Record[] records) {
		CustomParamTaskResultImpl result = new CustomParamTaskResultImpl();
		long threadId = Thread.currentThread().getId();
		result.setExecutionWasSuccessful(true);
		Long dataLoadSetId = 0L;
		try {
			WFVariable wfVariable = (WFVariable) parameters.get(DLSet_PARAM);
			if (null == wfVariable) {
				throw new InvalidArgumentException(
						"Could not find the WFVariable["
								+ DLSet_PARAM
								+ "]. Please double check that you have correctly name the variable and applied a single, valid Integration Object as the source.");
			}
			WFStepInfo info = (WFStepInfo) wfVariable.getValue();
			dataLoadSetId = info.getResultRecordId();

			client.register(userId);
			// store the client id for lookups,
			LOG.info("[" + threadId + "] registering clientId: [" + userId
					+ "] for custom task.");
			this.client = client;
			this.userId = userId;
			
			DataLoad dl = new DataLoad();
			
			ContentService content = new ContentService(client);
			//Retrieve binary attachment from Data Load Set record
			InputStream is = content.getBinary(dataLoadSetId, "triDataLoadSpreadsheetCompleteBI");
			if (is == null) {
				LOG.error("Could not retrieve binary content for record["
						+ dataLoadSetId + "].");
				result.setExecutionWasSuccessful(false);
				return result;
			}
			LOG.info("Binary content retrieved.");
			//Create workbook from the InputStream
			Workbook wb = dl.createWorkbook(is);
			
			int numRecords = records.length;
			HashMap<String, String> tabNameMap = new HashMap<String, String>();
			for (int i = 0; i < numRecords; i++) {
				try {
					//Generate text file for current Data Load Item and save to the Data Load Item record
					loadDataFile(records[i], content, dl, wb, tabNameMap);
				} catch (Exception e) {
					// log it, mark the run as failed and go on with the next record
					LOG.error(e, e);
					result.setExecutionWasSuccessful(false);
				}
			}

		} catch (Exception e) {
			LOG.error(e, e);
			result.setExecutionWasSuccessful(false);
		} finally {
			if (result.getExecutionWasSuccessful()) {
				LOG.info("Spreadsheet upload completed.");
			}
		}

		return result;
	}
	
	public void loadDataFile(Record record, ContentService content, DataLoad dl,
			Workbook wb, Map<String, String> tabNameMap)
			throws ModuleDoesNotExistException,
			ObjectTypeDoesNotExistException, RecordDoesNotExistException,
			InvalidArgumentException, Exception {
		long recordId = record.getRecordId();
		// Find IO for this record
		Association[] assoc = client.getAssociatedRecords(recordId, "Source", 1);

		long integrationObjId = assoc[0].getAssociatedRecordId();
		IntegrationObject io = getIntegrationObject(integrationObjId);
		DataMap map = io.getDataMap(client);
		String tabName = dl.generateTabName(tabNameMap, map.getGuiName(), " Data");
		String textFileData = dl.generateTextFileFromDLSpreadsheet(tabName, wb);
		Response response = content.saveBinaryField(recordId, "triFileBI", textFileData, System.currentTimeMillis() + ".txt");
		if (response == null || "Failed".equalsIgnoreCase(response.getStatus())) {
			throw new Exception("Could not save binary content for tab " + tabName + ": "
					+ (response == null ? "no response" : response.getMessage()));
		} else {
			LOG.info("Tab " + tabName + " uploaded.");
		}
	}

}
