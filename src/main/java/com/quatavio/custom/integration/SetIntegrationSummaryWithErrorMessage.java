/*
 * Writes a fixed processing-error message into the binary summary field of an integration instance
 * record, as a custom workflow task. The record id comes from the step result held in the workflow
 * variable, the client is registered as the calling user, and a ContentService built on that
 * client saves the text. Every failure is caught and logged, and is reported only by marking the
 * returned result unsuccessful.
 */
package com.quatavio.custom.integration;

import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.pub.workflow.CustomParamBusinessConnectTask;
import com.quatavio.pub.workflow.CustomParamTaskResult;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.Record;
import com.quatavio.pub.workflow.WFStepInfo;
import com.quatavio.pub.workflow.WFVariable;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.errors.InvalidArgumentException;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Sets the 'triIntegrationSummaryBI' field of the integration instance given in "VARIntegrationInstance"
 * to a generic processing error message.
 */
public class SetIntegrationSummaryWithErrorMessage implements CustomParamBusinessConnectTask {
	
	protected static Logger LOG = Logger.getLogger(SetIntegrationSummaryWithErrorMessage.class);
	
	protected static final String INSTANCE_PARAM = "VARIntegrationInstance";
	
	protected static final String PROCESS_ERROR_MESSAGE = "An error occurred during the processing of the "
		+ "integration object. See the server.log file in the Administrator Console for more information.";
	

	@SuppressWarnings("rawtypes")
	public CustomParamTaskResult execute(QuatavioWS client, Map params,
			long userId, Record[] records) {
		
		// Stays 0 if the task fails before the step result is read.
		long instanceId = 0l;
		CustomParamTaskResultImpl result = new CustomParamTaskResultImpl();
		long threadId = Thread.currentThread().getId();
		// Success is assumed up front, and any exception in the try block flips it to false.
		result.setExecutionWasSuccessful(true);
		try {
			//the integration instance record is taken from the workflow variable.
			WFVariable wfVariable = (WFVariable)params.get(INSTANCE_PARAM);
			if(null == wfVariable) {
				throw new InvalidArgumentException("Could not find the WFVariable["+INSTANCE_PARAM+"]. Please double "+
						"check that you have correctly name the variable and applied a single, valid Integration "+
						"Instance as the source.");
			}
			// A value that is not a WFStepInfo throws ClassCastException, which the catch below
			// handles like any other failure.
			WFStepInfo info = (WFStepInfo) wfVariable.getValue();
			instanceId = info.getResultRecordId();
			// Registration happens before the ContentService is built on the same client, so the
			// save runs after it.
			client.register(userId);
			LOG.info("["+threadId+"] registering clientId: ["+userId+"] for custom task.");
			ContentService content = new ContentService(client);
			Response response = content.saveBinaryField(instanceId, 
					"triIntegrationSummaryBI", 
					PROCESS_ERROR_MESSAGE, 
					"IntegrationSummary.txt");
			// A null response or a status of "Failed" in any letter case counts as failure, and
			// any other status counts as success.
			if(response == null || "Failed".equalsIgnoreCase(response.getStatus())){
				throw new Exception("Could not save binary content for integration instance record id ["+instanceId+
						"]:\n"+(response == null ? "no response" : response.getMessage()));
			}

		} catch (Exception e) {
			result.setExecutionWasSuccessful(false);
			// The exception is not rethrown, so the caller learns of the failure only from the
			// result flag.
			LOG.error(e,e);
		} finally {
			if(result.getExecutionWasSuccessful()) {
				LOG.info("Integration instance update completed.");
			}
		}
		return result;
	}

}
