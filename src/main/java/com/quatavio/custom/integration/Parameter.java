/*
 * Runs as a workflow custom task that sends the workflow's records to an integration target and
 * records the outcome. execute stores the web-service client in the inherited client field and
 * registers the caller's id. It builds the integration object from the task parameters and hands
 * the records to processOutboundRecords. That method queries the records in id batches and sends
 * the data to a database, a file or HTTP Post according to the integration type. Whatever happens,
 * it creates an Integration Instance record. The task's success flag and that instance's id go
 * back as a workflow return variable.
 */
package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.query.FilterDataType;
import com.quatavio.custom.integration.service.query.QueryFilter;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.util.BusinessConnectUtils;
import com.quatavio.pub.workflow.CustomParamBusinessConnectTask;
import com.quatavio.pub.workflow.CustomParamTaskResult;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.Record;
import com.quatavio.pub.workflow.WFStepInfoImpl;
import com.quatavio.pub.workflow.WFVariable;
import com.quatavio.ws.QuatavioWS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Parameter extends AbstractIntegration implements
		CustomParamBusinessConnectTask {

	private static Logger LOG = Logger.getLogger(Parameter.class);
	public static final String INTEGRATION_INSTANCE_RETURN_PARAM = "IntegrationInstance";
	
	public CustomParamTaskResult execute(QuatavioWS quatavioWS, Map params,
			long clientId, Record[] records) {
		// The thread id tags the log lines, so concurrent runs of the task can be told apart.
		final long threadId = Thread.currentThread().getId();

		// Must be set before the inherited helpers run, since they read this shared field.
		client = quatavioWS;

		CustomParamTaskResultImpl result = new CustomParamTaskResultImpl();
		try {

			client.register(clientId);
			LOG.info("[" + threadId + "] registering clientId: [" + clientId + "] for custom task.");
			IntegrationObject io = getIntegrationObject(params);
			ResponseVariable response = processOutboundRecords(io, records);
			result.setExecutionWasSuccessful(response.isSuccess());
			// The success flag depends only on the bad count of the results; an instance id is
			// returned even for a failed send.
			result.setReturnParameters(setReturnParam(response.getRecordId()));

		} catch (Exception e) {
			// A failure before or during processing returns an unsuccessful result with no return
			// parameters.
			LOG.error(e, e);
			result.setExecutionWasSuccessful(false);
			return result;
		} finally {

			LOG.info("[" + threadId + "] integration completed.");
		}
		return result;
	}

	/**
	 * Wraps a single id in a step info under the name IntegrationInstance; the step is marked
	 * successful even when the send failed.
	 */
	protected HashMap<String, WFVariable> setReturnParam(Long integrationInstanceId){

		WFStepInfoImpl wfStepInfo = new WFStepInfoImpl();
		
		List<Long> ids = new ArrayList<Long>();		
		ids.add(integrationInstanceId);
		
		wfStepInfo.setRecordList(ids);
		wfStepInfo.setResultCount(new Long(ids.size()));
		wfStepInfo.setSuccess(true);
		wfStepInfo.setStatus("Custom");
		
		WFVariable wfVariable = new WFVariable(INTEGRATION_INSTANCE_RETURN_PARAM, wfStepInfo);
								
		HashMap<String, WFVariable> returnParams = new HashMap<String, WFVariable>();
		returnParams.put(INTEGRATION_INSTANCE_RETURN_PARAM, wfVariable);
		
		return returnParams;
	}
	
	/**
	 * Queries the given records, sends the data to the integration's target,
	 * then creates an Integration Instance holding the results. For HTTP Post
	 * integrations the results are associated to the Integration Instance.
	 * 
	 * @param records
	 * @return success flag and the Integration Instance record id
	 * @throws Exception 
	 */
	private ResponseVariable processOutboundRecords(IntegrationObject io, Record[] records) throws Exception {

		List<QueryFilter> filters = new ArrayList<QueryFilter>();
		List<Long> recordIds = new ArrayList<Long>();

		// Record ids are grouped into filters of at most 1000 ids each
		for (Record record : records) {
			recordIds.add(record.getRecordId());
			if (recordIds.size() == 1000) {
				filters.add(createFilterForRecordIds(recordIds));
				recordIds = new ArrayList<Long>();
			}
		}
		// Flushes the ids left after the last full batch: 2500 records give filters of 1000, 1000
		// and 500.
		if (recordIds.size() > 0) {
			filters.add(createFilterForRecordIds(recordIds));
		}
		ResultsHelper results = new ResultsHelper();
		// as processRecords does: a run that fails still ends in its Integration Instance
		try {
			// All batches go into one query; an integration type that matches none of the three
			// leaves results empty and counted as success.
			QuatavioResultSet trs = runQuery(io, filters.toArray(new QueryFilter[filters.size()]));

			if ("Database".equalsIgnoreCase(io.getIntegrationType())) {
				results = sendToDatabase(io, trs);
			} else if ("File".equalsIgnoreCase(io.getIntegrationType())) {
				results = sendToFile(io, trs);
			} else if ("HTTP Post".equalsIgnoreCase(io.getIntegrationType())) {
				results = sendToHTTP(io, trs);
			}
		} catch (Exception e) {
			LOG.error(e, e);
			// Setting the bad count makes the returned status false.
			results.setBad(1);
			results.addToMessage(e.getMessage());
		}

		// save results to Integration Instance BO
		Long integrationInstanceId = generateIntegrationInstance(io, results);
		// Only HTTP Post results are linked to the instance.
		if ("HTTP Post".equalsIgnoreCase(io.getIntegrationType())) {
			associateToIntegrationInstance(results, integrationInstanceId);
		}
		
		boolean status = true;
		if (results.getBad()> 0){
			status = false;
		}
		return new ResponseVariable(status, integrationInstanceId);
	}

	/**
	 * Builds an IN filter on the record id field of the RecordInformation section, with the id
	 * list turned into a query string by the utility.
	 */
	private QueryFilter createFilterForRecordIds(List<Long> recordIds)
			throws Exception {
		QueryFilter filter = new QueryFilter();
		filter.setSectionName("RecordInformation");
		filter.setFieldName("triRecordIdSY");
		filter.setOperatorType(FilterDataType.getFilterDataType(FilterDataType.OPERATOR_IN));
		String queryStringValue = BusinessConnectUtils
				.toQueryFilterString(recordIds
						.toArray(new Long[recordIds.size()]));
	
		filter.setFilterValue(queryStringValue);
		return filter;
	}

	/**
	 * Pairs the outcome of one run with the id of its Integration Instance record.
	 */
	public static class ResponseVariable {
		private boolean success = Boolean.FALSE;
		private Long recordId = null;
		
		public ResponseVariable(boolean success, Long recordId){
			this.success = success;
			this.recordId = recordId;
		}

		public boolean isSuccess() {
			return success;
		}

		public Long getRecordId() {
			return recordId;
		}		
	}
}
