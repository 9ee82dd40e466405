package com.quatavio.custom.integration;

import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.file.FileDAO;
import com.quatavio.custom.integration.file.FileFlat;
import com.quatavio.custom.integration.file.FileToDC;
import com.quatavio.custom.integration.http.HttpPostRequest;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.DataMapNotFoundException;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.BinaryObject;
import com.quatavio.custom.integration.service.dao.QueryService;
import com.quatavio.custom.integration.service.query.QueryFilter;
import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.pub.workflow.Record;
import com.quatavio.pub.workflow.WFStepInfo;
import com.quatavio.pub.workflow.WFVariable;
import com.quatavio.ws.errors.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AbstractIntegration extends BaseIntegration {

	private static Logger LOG = Logger.getLogger(AbstractIntegration.class);

	public static final String INTEGRATION_OBJECT_PARAM = "IntegrationObject";
	
	/**
	 * This will hold the binaries that are obtained from a dynamic query.
	 */
	private List<BinaryObject> binaries;

	private static final int ZERO_FAILURES = 0;

	/**
	 * Run the queries and populate attachments. Then insert into the table specified.
	 * 
	 * @param recordId
	 * @return
	 * @throws Exception
	 */
	public boolean processRecords(Long recordId) throws Exception {

		// Starts empty so the outbound catch has something to record on, and so an unknown
		// direction or type still yields a results object.
		ResultsHelper results = new ResultsHelper();
		IntegrationObject io = getIntegrationObject(recordId);

		debug = io.isDebug();
		// Only HTTP outbound and the inbound types link their logs to the instance record.
		boolean makeAssociations = false;

		/*
		 * if outbound retrieve all of the data from the object
		 */
		if ("Outbound".equalsIgnoreCase(io.getDirection())) {

			try {
				QuatavioResultSet trs = runQuery(io);

				if ("Database".equalsIgnoreCase(io.getIntegrationType())) {
					results = sendToDatabase(io, trs);
				} else if ("File".equalsIgnoreCase(io.getIntegrationType())) {
					results = sendToFile(io, trs);
				} else if ("HTTP Post".equalsIgnoreCase(io.getIntegrationType())) {
					results = sendToHTTP(io, trs);
					makeAssociations = true;
				}

			} catch (Exception e) {
				LOG.error(e, e);
				// An exception here means the send never returned, so this is still the fresh
				// helper and its failure count becomes exactly one.
				results.setBad(1);
				results.addToMessage(e.getMessage());
			}

		}
		/*
		 * if inbound retrieve all of the data from the Data Map
		 */
		else if ("Inbound".equalsIgnoreCase(io.getDirection())) {

			DataMap map = null;
			try {
				map = io.getDataMap(this.client);
			} catch (Exception e) {
				// Any failure to load the map is replaced by this exception and propagates, so no
				// instance record is written.
				throw new DataMapNotFoundException(io);
			}

			// A null map leaves the results empty, and the run still reports through the steps
			// below.
			if (map != null) {
				if ("Database".equalsIgnoreCase(io.getIntegrationType())) {
					results = importTable(io, map);
					makeAssociations = true;
				} else if ("File".equalsIgnoreCase(io.getIntegrationType())) {
					results = importFile(io, map);
					makeAssociations = true;
				} else if ("File to DC".equalsIgnoreCase(io.getIntegrationType())) {
					results = importFileToDC(io, map);
					makeAssociations = true;
				}
			}
		}

		// The instance record must exist first, because the associations need its id.
		Long integrationInstanceId = generateIntegrationInstance(io, results);
		// associate Integration Logs to the Instance record
		// Do all the associations at the very end
		if (makeAssociations) {
			associateToIntegrationInstance(results, integrationInstanceId);
		}
		// Runs last so failures counted by any branch mark the whole run failed.
		handleIntegrationStatusForAnyFailures(results);

		return results.isIntegrationSuccessful();
	}

	/**
	 * If the results failed at any point, mark the Integration <code>results as failed.</code>
	 * 
	 * @param results
	 */
	void handleIntegrationStatusForAnyFailures(ResultsHelper results) {
		if (results.getBad() > 0) {
			results.markIntegrationFailed();
		}
	}

	@Override
	protected QuatavioResultSet runQuery(IntegrationObject io) throws Exception {
		// A null filter array means no extra filters are added.
		return runQuery(io, null);
	}

	@Override
	protected QuatavioResultSet runQuery(IntegrationObject io, QueryFilter[] filters)
			throws Exception {
		QueryService queryService = new QueryService(this.client, io.isDebug());

		QuatavioQuery query = new QuatavioQuery();

		// check to see if the query is Static or Dynamic
		// run the query defined by queryName
		boolean isDynamic = io.isDynamic();
		String queryName = io.getQueryName();
		// Module queries run under their TX name.
		if (io.isModuleQuery()) {
			queryName = io.getQueryNameTX();
		}

		if (isDynamic) { // Pass in the Data Map into the query properties to see how the query will be affected.
			// A new list for each dynamic run; the query build fills it, and sendToDatabase reads
			// it later.
			this.binaries = new ArrayList<BinaryObject>();
			query = query.getDynamicQuery(io.getDataMap(this.client), this.binaries);
			// The dynamic name replaces any static or module name.
			queryName = "dynamic query for " + io.getName();
		} else {
			query = query.getStaticQuery(io);
		}

		// Applied after the query object has been replaced by the static or dynamic build, so the
		// flag lands on the query that actually runs.
		handleLocalizedOutboundQueryFlag(io, query);

		if (filters != null) {
			for (QueryFilter filter : filters) {
				query.addFilter(filter);
			}
		}
		LOG.info("calling query: " + query.toSoapString());
		return queryService.queryForRecords(queryName, query);
	}

	void handleLocalizedOutboundQueryFlag(IntegrationObject io, QuatavioQuery query) {
		if (io.isLocalizedOutboundQuery()) {
			query.markLocalized();
		}
	}

	@Override
	protected QuatavioResultSet runQuery(String queryName, String moduleName, String boName,
			QueryFilter[] filters) throws Exception {
		// create an object with the data from the query
		QueryService queryService = new QueryService(this.client, true);

		QuatavioQuery query = new QuatavioQuery();

		query.setDynamic(false);
		query.setModuleName(moduleName);
		String[] bo = { boName };
		query.setBoNames(bo);
		query.setQueryName(queryName);
		// Asks for only the first page, at most 999 records from offset 0.
		query.setSize(999);
		query.setStart(0);

		if (filters != null) {
			for (QueryFilter filter : filters) {
				query.addFilter(filter);
			}
		}
		LOG.info("calling query: " + query.toSoapString());
		return queryService.queryForRecords(queryName, query);
	}

	/**
	 * Put the QuatavioResultSet in the a database.
	 * 
	 * @param io
	 * @param trs
	 * @return ResultsHelper
	 * @throws Exception
	 */
	@Override
	protected ResultsHelper sendToDatabase(IntegrationObject io, QuatavioResultSet trs)
			throws Exception {
		Database database = new Database(io);
		database.client = this.client;
		// pass in an list of results to populate the names of the recordIds that were GOOD
		List<Long> recordIds = new ArrayList<Long>();
		// in the same table of all of the files that were in transit
		String transactionId = database.newTransactionId();
		ResultsHelper results = database.insert(io.getTableName(), trs, recordIds, transactionId);

		// recordIds now holds only the ids the insert reported as good.
		processActions(io.getActionName(), recordIds, results);

		// if there are binaries then try to process them
		database.processBinariesToDatabase(this.binaries, recordIds, io, transactionId);
		return results;
	}

	/**
	 * Put the QuatavioResultSet in the a Flat File.
	 * 
	 * @param io
	 * @param trs
	 * @return ResultsHelper
	 * @throws Exception
	 */
	@Override
	protected ResultsHelper sendToFile(IntegrationObject io, QuatavioResultSet trs) throws Exception {
		FileDAO fileDao = new FileDAO(this.client, io);

		List<Long> recordIds = new ArrayList<Long>();

		ResultsHelper results = fileDao.write(trs, recordIds);

		processActions(io.getActionName(), recordIds, results);

		return results;
	}

	/**
	 * Put the QuatavioResultSet into a web service.
	 * 
	 * @param io
	 * @param trs
	 * @return ResultsHelper
	 */
	@Override
	protected ResultsHelper sendToHTTP(IntegrationObject io, QuatavioResultSet trs) {
		// Created before the try so the catch can count the error even if the send never returned.
		ResultsHelper results = new ResultsHelper();
		try {
			HttpPostRequest post = new HttpPostRequest(this.client, io);

			List<Long> recordIds = new ArrayList<Long>();
			results = post.send(trs, recordIds);
			
			String actionName = io.getActionName();
			// Remove failed records that are inside the list up to this point
			if (StringUtils.isNotBlank(actionName)) {
				// Failed records are dropped so that only records actually sent are marked by the
				// action.
				recordIds = removeFailedRecordIds(recordIds, results);
			}

			processActions(io.getActionName(), recordIds, results);
			results.setResponseRecordIds(post.getResponseRecordIds());
		} catch (Exception e) {
			LOG.error(e, e);
			// Adds to any failures the send already counted rather than replacing them.
			results.addBad(1);
			results.addToMessage(e.getMessage());
		}
		return results;
	}

	/**
	 * Iterates through a list <code>recordIds</code> to remove specific records based on a list of
	 * failed records. Failed records are provided within the {@link ResultsHelper}.
	 * 
	 * @param recordIds
	 *            list of record ids
	 * @param results
	 *            results holding the failed records
	 * @return
	 */
	private List<Long> removeFailedRecordIds(List<Long> recordIds, ResultsHelper results) {
		// The list is changed in place and the same instance is returned; a null or empty list
		// comes back as it was.
		if (null != recordIds && recordIds.size() > 0) {
			if (results.getBad() > ZERO_FAILURES) {
				List<ResultsHelper.FailureRecord> failures = results.getFailures();
				if (null != failures) {
					for (ResultsHelper.FailureRecord fail : failures) {
						recordIds.remove(fail.getRecord().getRecordId());
					}
				}
			}
		}
		return recordIds;
	}

	/**
	 * Import the Object from a database table.
	 * 
	 * @param io
	 * @param map
	 * @return ResultsHelper
	 */
	@Override
	protected ResultsHelper importTable(IntegrationObject io, DataMap map) {
		Database database = new Database(io);
		database.client = this.client;
		return database.importTable(io, map);
	}

	/**
	 * Import objects from a flat file directly into a data center.
	 * 
	 * @param io
	 * @param map
	 * @return ResultsHelper
	 */
	@Override
	protected ResultsHelper importFileToDC(IntegrationObject io, DataMap map) {
		FileToDC fdc = new FileToDC(this.client, io);
		fdc.userId = this.userId;
		return fdc.importFileToDC(map);
	}
	
	
	/**
	 * Import objects from a flat file.
	 * 
	 * @param io
	 * @param map
	 * @return ResultsHelper
	 */
	@Override
	protected ResultsHelper importFile(IntegrationObject io, DataMap map) {
		FileFlat flat = new FileFlat(this.client, io);
		return flat.importFile(map);
	}

	
	/**
	 * For outbound data, markup the list of records as having been sent.
	 * 
	 * @param actionName
	 * @param recordIds
	 * @param results
	 */
	private void processActions(String actionName, List<Long> recordIds, ResultsHelper results) {

		// With no action name, or a null id list, no record is marked.
		if (StringUtils.isNotEmpty(actionName)) {
			if (null == recordIds) {
				return;
			}

			for (Long recordId : recordIds) {

				// One failed mark fails the integration, but the loop still marks the remaining
				// records.
				if (!triggerAction(recordId, actionName, this.debug)) {
					/*
					 * The record was sent but could not be marked: the integration fails (the error is in its summary).
					 */
					results.markIntegrationFailed();
				}

			}

		}

	}

	/**
	 * Given the call from the SystemIntegrationConnector, there must be a single record passed into the query. This
	 * Integration Object record Id will drive the main integration job.
	 * 
	 * @param records
	 * @return
	 */
	@Override
	public Long checkAndReturnRecordId(Record[] records) {
		// Exactly one record is required; none, several or a null array gives null after logging.
		if (records != null && records.length == 1) {
			return records[0].getRecordId();
		} else {
			LOG.error("Could not get recordId for IntegrationObject Connector to query for.");
		}
		return null;
	}

	/**
	 * Get the proper {@link IntegrationObject} for this integration from the {@link WFVariable} named
	 * {@link #INTEGRATION_OBJECT_PARAM}.
	 * 
	 * @param customParameters
	 * @return
	 * @throws Exception
	 */
	@Override
	protected IntegrationObject getIntegrationObject(Map<String, WFVariable> customParameters)
			throws Exception {
		WFVariable wfVariable = customParameters.get(INTEGRATION_OBJECT_PARAM);
		if (null == wfVariable) {
			throw new InvalidArgumentException("Could not find the WFVariable["
					+ INTEGRATION_OBJECT_PARAM + "]. Please double check that you have"
					+ "correctly name the variable and applied a single, valid Integration Object as the source.");
		}

		// The variable must hold step info; any other value type makes this cast throw.
		WFStepInfo info = (WFStepInfo) wfVariable.getValue();
		// The step's result record is the Integration Object record.
		Long integrationObjectRecordId = info.getResultRecordId();
		return getIntegrationObject(integrationObjectRecordId);
	}
}
