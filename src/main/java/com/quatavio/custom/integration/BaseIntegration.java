package com.quatavio.custom.integration;

import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.ErrorHandler;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.custom.integration.service.dao.QueryService;
import com.quatavio.custom.integration.service.dao.RecordService;
import com.quatavio.custom.integration.service.query.DataConstants;
import com.quatavio.custom.integration.service.query.QueryFilter;
import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.custom.integration.util.Notification;
import com.quatavio.custom.integration.util.ServiceUtils;
import com.quatavio.pub.workflow.Record;
import com.quatavio.pub.workflow.WFVariable;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.IntegrationField;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationSection;
import com.quatavio.ws.dto.ResponseHelper;
import com.quatavio.ws.dto.ResponseHelperHeader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The client, debug flag, error list, start time and cached query service all live for the
 * object's lifetime. Everything the object records goes into each instance record it generates.
 */
public abstract class BaseIntegration
{
	private Logger log = Logger.getLogger(BaseIntegration.class);
	
	/** The Quatavio web service client. */
	public QuatavioWS client;
	
	/** The debug flag it true then more logging will be enabled. */
	public boolean debug = false;
	
	/** The user Id that will be used to save records. */
	public Long userId;
	
	/** The error handler list is used to keep track of all error. */
	private List<ErrorHandler> errorList = new ArrayList<ErrorHandler>();
	
	/**
	 * Set when the object is built, not when a run starts, and never reset. Every instance record
	 * this object generates reports this value as its start date, so a run timed on its own needs
	 * its own object.
	 */
	private long startTime = System.currentTimeMillis();
	
	/** The query service that will service all the report queries. */
	private QueryService queryService = null;
	
	/**
	 * This creates an Integration Object from the passed in RecordId.
	 * 
	 * @param recordId
	 * 			The domain RecordId.
	 * @return IntegrationObject
	 * 			Returns the integration object.
	 * @throws Exception
	 * 			If there is a failure it will attempt to isolate the issue and give
	 * 			a useful exception.
	 */
	protected IntegrationObject getIntegrationObject(Long recordId)
		throws Exception
	{
		// -1 is treated like null because getRecordId(DataMap, ...) returns -1 when no record is
		// found.
		if(null == recordId || recordId.longValue() == -1)
		{
			throw new Exception("Invalid recordId used to retrieve IntegrationObject.");
		}
		return getIntegrationObjectWithFilter(new QueryFilter("General", "triRecordIdSY", String.valueOf(recordId)));
	}
	
	/**
	 * This creates an Integration Object from the passed in Name.
	 * 
	 * @param name
	 * 			The domain Name.
	 * @return IntegrationObject
	 * 			Returns the integration object.
	 * @throws Exception
	 * 			If there is a failure it will attempt to isolate the issue and give
	 * 			a useful exception.
	 */
	protected IntegrationObject getIntegrationObjectByName(String name)
		throws Exception
	{
		if(StringUtils.isBlank(name))
		{
			throw new Exception("Invalid recordName used to retrieve IntegrationObject. The recordName is empty.");
		}
		return getIntegrationObjectWithFilter(new QueryFilter("General", "triNameTX", name));
	}

	/**
	 * Queries for the integration object using the given filter.
	 * 
	 * @param filter
	 * 			The filter added to the integration object query.
	 * @return returns the integration object.
	 * @throws Exception
	 * 			Throws exception on failure.
	 */
	private IntegrationObject getIntegrationObjectWithFilter(QueryFilter filter)
		throws Exception
	{
		// Each call gets a new query from createIntegrationObjectQuery, so filters never pile up
		// across lookups. An override must keep returning a new query each time.
		QuatavioQuery query = createIntegrationObjectQuery();
		query.addFilter(filter);
		
		QueryService service = getQueryService();
		QuatavioResultSet trs = service.queryForRecords("integrationObject", query);

		IntegrationObject io = new IntegrationObject();
		io.populate(trs);
		return io;
	}
	
	/**
	 * Creates the query used to retrieve the integration object. Can be overridden
	 * to use a different module name or query name.
	 * @return returns the QuatavioQuery.
	 */
	protected QuatavioQuery createIntegrationObjectQuery()
	{
		String moduleName = "triIntegration";
		String queryName = "triIntegration - getIntegrationObject";

		QuatavioQuery query = new QuatavioQuery();
		// Runs the stored query named below, with only the caller's filter added. The getRecordId
		// lookups instead build dynamic queries.
		query.setDynamic(false);
		query.setModuleName(moduleName);
		query.setBoNames(new String[]{null});
		query.setQueryName(queryName);
		
		return query;
	}
	
	/**
	 * Helper method to ensure that only one instance of the QueryService is initilized.
	 * @return Returns the QueryService.
	 * @throws Exception Throws exception on null QuatavioWS client. 
	 */
	protected QueryService getQueryService()
		throws Exception
	{
		// Checked before the cache, so a null client always throws, even when a service was cached
		// earlier.
		if(null == client)
		{
			throw new Exception("Could not define the query service because the QuatavioWS client has not been initilized.");
		}
		if(null == queryService)
		{
			// Built once and cached. It keeps the client and debug flag from the first call, so
			// later changes to either field are not seen by it.
			queryService = new QueryService(client, debug);
		}
		return queryService;
	}
	
	/**
	 * This tests that the database's connection string, driver, user, and password
	 * work.
	 * 
	 * @param recordId
	 * 			The domain RecordId.
	 * @return Returns true if successful, otherwise false is returned.
	 * @throws Exception
	 * 			Throws specific connection exception. 
	 */
	protected boolean testDBConnection(Long recordId)
		throws Exception
	{
		IntegrationObject io = getIntegrationObject(recordId);
		Database database = new Database(io.getConnectionString(), io.getDriverName(), io.getDbUser(), io.getDbPassword());
		return database.testConnection(io.getTableName());
	}

	/**
	 * This tests that the file path can be written to and, for inbound integrations,
	 * that the specified file exists and can be read.
	 * 
	 * @param recordId
	 * 			The domain RecordId.
	 * @return Returns true if successful, otherwise false is returned.
	 * @throws Exception
	 * 			Throws exception if the integration object cannot be retrieved. 
	 */
	protected boolean testFileAccess(Long recordId)
		throws Exception
	{
		IntegrationObject io = getIntegrationObject(recordId);
		try
		{
			// write to the configured file path.
			String path = io.getFilePath();
			// Only a null or empty path is rejected here, before any directory is created.
			if(StringUtils.isEmpty(path))
			{
				throw new IOException("Could not determine path ["+path+"]");
			}
			File directory = new File(path);
			// The mkdirs result is not checked. If the directory cannot be made, the FileWriter
			// below throws an IOException and the method returns false.
			directory.mkdirs();
			
			// write a test file and then delete it.
	        File f = new File(path, "test.txt");
	        // Any existing test.txt in the directory is overwritten and then deleted.
	        BufferedWriter out = new BufferedWriter(new FileWriter(f));
	        out.write("ok - "+new Date(System.currentTimeMillis()));
	        out.close();
	        ClassLoaderUtils.Log("Wrote debug directory access validation file, test.txt to ["+path+"] Successfully. This validates sufficient directory write access.", log, io.isDebug());

			// A failed delete is only logged and does not make the test fail.
			boolean isDeleted = f.delete();
	        ClassLoaderUtils.Log("File deletion of debug directory access validation file, test.txt ["+(isDeleted ? "successful" : "failed.")+"]", log, io.isDebug());

	        // Case-sensitive match. Only the exact value Inbound triggers the source file checks.
	        if("Inbound".equals(io.getDirection()))
	        {
	        	f = new File(path, io.getFileName());
	        	if(!f.exists())
	        	{
	        		throw new IOException("Could not locate the specified file: [" + f.getAbsolutePath() + "]");
	        	}
	        	if(!f.canRead())
	        	{
	        		throw new IOException("Could not read the specified file: [" + f.getAbsolutePath() + "]");
	        	}
	        }
	        return true;
		}
		catch(IOException e)
		{
			// Only IOException is turned into false. A failure in getIntegrationObject, which runs
			// before the try, still propagates.
			log.error(e, e);
		}
		return false;
	}

	/**
	 * Saves a single domain record. 
	 * @param meta  the MetaRecord fields that will go on the saved record.
	 * @return Returns list of ResponseHelpers for a Record Save operation.
	 * @throws Exception Throws exception on errors. 
	 */
	protected ResponseHelperHeader saveRecord(MetaRecord meta)
		throws Exception
	{
		// Always runs without debug output, whatever the debug field holds.
		return saveRecord(meta, false);
	}

	/**
	 * Saves a single domain record and shows debug information if passed in
	 * as true. 
	 * @param meta  the MetaRecord fields that will go on the saved record.
	 * @param isDebug  if true then shows debug information
	 * @return Returns list of ResponseHelpers for a Record Save operation.
	 * @throws Exception Throws exception on errors. 
	 */
	protected ResponseHelperHeader saveRecord(MetaRecord meta, boolean isDebug)
		throws Exception
	{
		RecordService service = new RecordService(client, isDebug);
		return service.saveRecord(meta.getIntRecord());
	}
	
	/**
	 * Will trigger defined actions for a specific record.
	 * @param recordId
	 * 			The domain recordId
	 * @param actionName
	 * 			The name of the Action to fire off. 
	 * @param isDebug
	 * 				If passed in as true the it shows debug chatter.
	 * @return boolean
	 * 			A boolean is returned indicating success of the action.
	 */
	protected boolean triggerAction(Long recordId, String actionName, boolean isDebug)
	{
		// A null or empty action name returns false without adding anything to errorList.
		if(StringUtils.isNotEmpty(actionName))
		{
			RecordService recordService = new RecordService(client, isDebug);
			ErrorHandler eh = recordService.triggerActions(recordId, actionName);
			if(eh == null)
			{
				return true;
			}
			log.error(eh.getMessage());
			// Kept for generateIntegrationInstance, which appends each error to the run message.
			errorList.add(eh);
		}
		return false;
	}
	
	/**
	 * Generates an integration instance record to track the results from a Quatavio Integration.
	 * 
	 * @param io
	 * 			The IntegrationObject.
	 * @param results
	 * 			The ResultsHelper that gives the information that will be logged.
	 * @return Returns the recordId of integration instance that was created.
	 * @throws Exception
	 * 			Throws exception on errors.
	 */
	protected Long generateIntegrationInstance(IntegrationObject io, ResultsHelper results)
		throws Exception
	{
		// don't generate an instance record if no records where processed.
		int total = results.getTotal();
		// No instance is created only when there were no records, no failures, no message and the
		// run is not validate-only. Validate-only runs always get an instance. Errors in errorList
		// alone do not force one, because they are merged into the message only after this check.
		if(total == 0 && results.getBad() == 0 && StringUtils.isBlank(results.getMessageAsString()) && !io.isValidateOnly())
		{
			ClassLoaderUtils.Log("Zero records where processed. "
		    +"Integration Instance will not be created. ", log, io.isDebug());
			return null;
		}
		
		// gather up any errors that were logged using the ErrorHandler.
		if(null != errorList && errorList.size() > 0)
		{
			// for each error add an error into the integration run information
			for(ErrorHandler eh : errorList)
			{
				// Merged into the message before it is read for the summary attachment below. This
				// is the only path by which errors collected from triggerAction reach the server.
				results.addToMessage(eh.toString());
			}
		}
		
		// obtain the objects moduleId, boId and boName
		ServiceUtils serviceUtils = new ServiceUtils(client);
		ServiceUtils.ObjectId objId = serviceUtils.getIds("triIntegration", "triIntegrationInstance");
		Long moduleId = objId.getModuleId();
		Long boId  = objId.getBoId();
		String boName = objId.getBoName();
		String actionName = "triCreate";
		String sectionName = "General";
		IntegrationRecord ir = new IntegrationRecord();
		// The module id is narrowed from Long to int for the record.
		ir.setModuleId(moduleId.intValue());
		ir.setObjectTypeId(boId);
		ir.setObjectTypeName(boName);
		ir.setActionName(actionName);
		ArrayList<IntegrationField> fields = new ArrayList<IntegrationField>();
		fields.add(new IntegrationField("triIntegrationNameTX", io.getName()));
		String status = "Completed";
		// getIntegrationType() must not be null here. The status changes only for a File to DC run
		// with validation on and the staging table load off.
		if(io.getIntegrationType().equalsIgnoreCase("File to DC")
		&& io.getDataConnectValidate() == true && io.loadStagingTable() == false)
		{
			status = "Validation Completed";
			
		}		
			
		fields.add(new IntegrationField("triStatusTX", status)); 
		fields.add(new IntegrationField("triRecordsProcessedNU", String.valueOf(total)));
		fields.add(new IntegrationField("triRecordsSuccessfulNU", String.valueOf(results.getGood())));
		fields.add(new IntegrationField("triRecordsFailedNU", String.valueOf(results.getBad())));
		
		// String.valueOf turns a null message into the text "null".
		fields.add(new IntegrationField("triTruncatedMessageTX", String.valueOf(results.getTruncatedMessageAsString())));
		
		// pass in the raw long values for the start and end dates.
		fields.add(new IntegrationField("triStartDateDT", String.valueOf(startTime)));
		// Start and end are sent as raw epoch milliseconds. A run that took 2.5 seconds gives an
		// end value 2500 above the start value.
		fields.add(new IntegrationField("triEndDateDT", String.valueOf(System.currentTimeMillis())));
		
		// add the general section into the integration instance record.
		ArrayList<IntegrationSection> sections = new ArrayList<IntegrationSection>();
		IntegrationSection is = new IntegrationSection(sectionName);
		is.setFields(fields.toArray(new IntegrationField[fields.size()]));
		sections.add(is);
		
		// setup the sections and push it up to the server
		ir.setSections(sections.toArray(new IntegrationSection[sections.size()]));
		RecordService recordService = new RecordService(client);
		ResponseHelperHeader rhh =  recordService.saveRecord(ir);
		// Only one record was saved, so only the first response helper is read.
		ResponseHelper rh = rhh.getResponseHelpers()[0]; 
		Long instanceRecordId = rh.getRecordId();
		
		// Save the summary message as a text attachment on the instance record
		// using the ContentService.
		String message = results.getMessageAsString();
		if(StringUtils.isNotEmpty(message))
		{
			ContentService contentService = new ContentService(client);
			// The attachment holds the full message. The triTruncatedMessageTX field above holds
			// only the truncated form.
			contentService.saveBinaryField(instanceRecordId, "triIntegrationSummaryBI", message, "IntegrationSummary.txt");
		}
		
		String invalidRecords = results.getInvalidRecordFileString();
		if(StringUtils.isNotEmpty(invalidRecords))
		{
			ContentService content = new ContentService(client);
			// The file name comes from the data map's GUI name, so a GUI name of Employee gives
			// InvalidRecords_Employee.txt.
			content.saveBinaryField(instanceRecordId, "triInvalidRecordsBI", invalidRecords, String.format("InvalidRecords_%s.txt", io.getDataMap(client).getGuiName()));
		}
		
		// Associate the integration object to the new integration instance.
		Association association = new Association();
		// The integration object is the source and this instance is the target of "Included In".
		association.setRecordId(io.getRecordId()); // the integration object
		association.setAssociatedRecordId(instanceRecordId); // this integration instance
		
		association.setAssociationName("Included In");
		association.setReverseAssociationName("Includes");
		ClassLoaderUtils.Log("Calling AssociateRecords with ["+association.getRecordId()+", "+association.getAssociatedRecordId()+", "+association.getAssociationName()+"]", log, io.isDebug());

		rhh = client.associateRecords(new Association[]{association});
		// A failed association is only logged. The instance id is still returned and the failure
		// records are still generated.
		if(rhh.isAnyFailed())
		{
			log.error("Could not make association for ["+association.getRecordId()+", "+association.getAssociatedRecordId()+", "+association.getAssociationName()+"]");
		}
		
		generateInstanceFailures(io, instanceRecordId, results);
		
		// Return the recordId of the generated integration instance.
		return instanceRecordId;
	}
	
	/**
	 * Creates a failure record for each failure in the results and associates it
	 * to the integration instance.
	 * 
	 * @param io
	 * 			The IntegrationObject.
	 * @param instanceRecordId
	 * 			The recordId of the integration instance.
	 * @param results
	 * 			The ResultsHelper holding the failures.
	 * @throws Exception
	 * 			Throws exception on errors.
	 */
	protected void generateInstanceFailures(IntegrationObject io, Long instanceRecordId, ResultsHelper results)
	    throws Exception  {
	    // generate the failure records if there are any
	    if(null == results || instanceRecordId < 1) { return; }
	    // Runs at most once: every path ends in break or return. The breaks act as early exits
	    // from the block.
	    while(true) {
			List<ResultsHelper.FailureRecord> failures = results.getFailures();
	        if(null == failures || failures.size() == 0) { break; }
	       
			RecordService recordService = new RecordService(client);
  
	   	    // obtain the objects moduleId, boId and boName
			ServiceUtils serviceUtils = new ServiceUtils(client);
			ServiceUtils.ObjectId objId;
  		    try {
	  	    	objId = serviceUtils.getIds("triIntegration", "triIntegrationInstanceFailure");
	  	    } catch (Exception e) {
	  	    	log.error("Could not get objectIds for triIntegrationInstanceFailure: " + e, e);
	  	    	// Failing to resolve the failure object type is logged and swallowed. The instance
	  	    	// record already exists and is still returned to the caller.
	  	    	break;
	  	    }
			Long moduleId = objId.getModuleId();
			Long boId  = objId.getBoId();
			String boName = objId.getBoName();
			String actionName = "triCreate";
			String sectionName = "General";
			
			//
			// Save the records one at a time.
			// Each IntegrationRecord will have several fields of information        
			//
			Long instanceRecordFailureId = null;

			for(ResultsHelper.FailureRecord record: failures) {
				IntegrationRecord ir = new IntegrationRecord();
				ir.setModuleId(moduleId.intValue());
				ir.setObjectTypeId(boId);
				ir.setObjectTypeName(boName);
				ir.setActionName(actionName);
				
				ArrayList<IntegrationField> fields = new ArrayList<IntegrationField>();
				// Every failure record of one instance gets the same name. Instance 1001 gives
				// failed-1001 for all of them, and the row number field tells them apart.
				fields.add(new IntegrationField("triNameTX", "failed-" + instanceRecordId));
                fields.add(new IntegrationField("triIntegrationInstanceTX", String.valueOf(instanceRecordId)));
                fields.add(new IntegrationField("triErrorTX", String.valueOf(record.getErrorMessage())));
                fields.add(new IntegrationField("triRowNumberNU", String.valueOf(record.getRowNumber())));
                
               // The data map is fetched again for every failure.
               fields.add(new IntegrationField("triNoteNO",
              		Resubmit.toResubmitStringHtmlBreak(io.getRecordId(), record, instanceRecordId, io.getDataMap(client))));
				
 			   
				// add the general section into the integration instance record.
				ArrayList<IntegrationSection> sections = new ArrayList<IntegrationSection>();
				IntegrationSection is = new IntegrationSection(sectionName);
				is.setFields(fields.toArray(new IntegrationField[fields.size()]));
				sections.add(is);
	   			
				// setup the sections and push it up to the server
				ir.setSections(sections.toArray(new IntegrationSection[sections.size()]));
				ResponseHelperHeader rhh;
		
				try {
					rhh =  recordService.saveRecord(ir);
					ResponseHelper rh = rhh.getResponseHelpers()[0]; 
					instanceRecordFailureId = rh.getRecordId();
				} catch (Exception e1) {
					log.error(e1, e1);
					// A failed save stops the remaining failures with return, not continue.
					// Failure records already saved stay in place, and the instance record is not
					// rolled back.
					return;
				}

				// associate the new instanceRecord Failure
				associateInstanceFailure(instanceRecordId, instanceRecordFailureId);
			}
			break;
		}
	}
	
	/**
	 * Will associate the InstanceRecordFailure to the InstanceRecord. Assumes that all the
	 * long values are valid.
	 * 
	 * @param instanceRecordId
	 * 			The recordId of the InstanceRecord.
	 * @param instanceRecordFailureId
	 * 			The recordId of the InstanceRecordFailure.
	 */
	private void associateInstanceFailure(Long instanceRecordId, Long instanceRecordFailureId)
	{
        Association association = new Association();
        // Direction is the reverse of the instance association above: here the failure record is
        // the source and the instance is the target.
        association.setRecordId(instanceRecordFailureId);
        association.setAssociatedRecordId(instanceRecordId);
        association.setAssociationName("Belongs To");
        association.setReverseAssociationName("Has");
		ResponseHelperHeader rhh;
		try
		{
			// Exceptions and failed responses are only logged, so one bad association never stops
			// the loop over the remaining failures.
			rhh = client.associateRecords(new Association[]{association});
		}
		catch (Exception e)
		{
			log.error("Could not associate InstanceRecordFailure to InstanceRecord: "+e, e);
			return;
		}
		if(rhh.isAnyFailed())
		{
			log.error("Could not make association for ["+association.getRecordId()+", "+association.getAssociatedRecordId()+", "+association.getAssociationName()+"]");
		}
	}

	/**
	 * This attempts to isolate the domain recordId from the given section, name and value.
	 * Quatavio records can be unique at a section and field level or just from the record
	 * header.
	 * 
	 * @param map
	 * 			The Datamap
	 * @param section
	 * 			The section that the name field lives under.
	 * @param name
	 * 			The field name that will be used in the query.
	 * @param value
	 * 			The value that will be used for row identification in the query.
	 * @return Returns the recordId associated to the section, name and value filter.
	 * @throws Exception
	 * 			Throws exception on failure.
	 */
	protected Long getRecordId(DataMap map, String section, String name, String value)
		throws Exception
	{
		// Returns -1 when nothing is found, while the HeaderObject overload returns null. Callers
		// must test for the sentinel that matches the overload they call. A -1 passed on to
		// getIntegrationObject is rejected there.
		Long recordId = new Long(-1);
		QuatavioQuery query = new QuatavioQuery();
		query.setDynamic(true);
		query.setModuleName(map.getModuleName());
		query.setBoNames(new String[]{map.getBoName()});
		query.setGuiNames(new String[] { map.getGuiName() });
		// Searches across all projects, not just the current one.
		query.setDataScope(DataConstants.getDataType(DataConstants.ALL_PROJECTS));
		query.setStart(0);
		// Only the first row is fetched. If several records share the value, only one id comes
		// back.
		query.setSize(1);
		
		query.addDisplayFields(section, name, name);
		query.addFilter(new QueryFilter(section, name, value));
		
		QuatavioResultSet trs = getQueryService().queryForRecords("retrieving recordId for "+map.getGuiName(), query);
		if(trs != null)
		{
			// The result of next() is not checked. Any exception from reading the row is
			// swallowed, so an empty result leaves the default in place.
			trs.next();
			try
			{
				recordId = trs.getRecordId();
			}
			catch(Exception e){}
		}
		return recordId;
	}

	/**
	 * This attempts to isolate the domain recordId from the section, field name and
	 * object described by the header object, filtered by the given value.
	 * 
	 * @param headerObject
	 * 			The header object giving module, object, GUI, section and field name.
	 * @param value
	 * 			The value that will be used for row identification in the query.
	 * @return Returns the recordId associated to the filter, or null if none was found.
	 * @throws Exception
	 * 			Throws exception on failure.
	 */
	protected Long getRecordId(DataMap.DataColumn.HeaderObject headerObject, String value)
		throws Exception
	{
		// Returns null when nothing is found, unlike the DataMap overload, which returns -1.
		Long recordId = null;
		QuatavioQuery query = new QuatavioQuery();
		query.setDynamic(true);
		query.setModuleName(headerObject.getModuleName());
		query.setBoNames(new String[]{headerObject.getBoName()});
		query.setGuiNames(new String[] { headerObject.getGuiName() });
		query.setDataScope(DataConstants.getDataType(DataConstants.ALL_PROJECTS));
		query.setStart(0);
		query.setSize(1);
		
		query.addDisplayFields(headerObject.getSection(), headerObject.getName(), headerObject.getName());
		query.addFilter(new QueryFilter(headerObject.getSection(), headerObject.getName(), value));
		
		QuatavioResultSet trs = getQueryService().queryForRecords("retrieving recordId for "+headerObject.getGuiName(), query);
		if(trs != null)
		{
			trs.next();
			try
			{
				recordId = trs.getRecordId();
			}
			catch(Exception e){}
		}
		return recordId;
	}
	
	/**
	 * Sends out a notification for the given integration object.
	 * 
	 * @param io
	 * 			The IntegrationObject.
	 * @throws Exception
	 * 			Throws exception on failure. 
	 */
	protected void sendOutNotifications(IntegrationObject io)
		throws Exception
	{
		Notification notification = new Notification(client);
		// The two other arguments are passed as empty strings.
		notification.sendNotification(io.getName(),"","");
	}
	
	/**
	 * Get the ids for modules and objects.
	 * @param moduleName
	 * 			Module Name
	 * @param boName
	 * 			BO Name in the module
	 * @return Returns the ObjectIds for the moduleName and boName.
	 * @throws Exception
	 * 			Throws exception on failure. 
	 */
	protected ServiceUtils.ObjectId getIds(String moduleName, String boName)
		throws Exception
	{
		ServiceUtils su = new ServiceUtils(client);
		return su.getIds(moduleName, boName);
	}
	
	/**
	 * if results/successfully processed contains content, create associations
	 * between the Integration Instance and all the records
	 * @param results the results helper
	 * @param integrationInstanceId the parent id of the associations
	 * @throws Exception
	 */
	protected void associateToIntegrationInstance(ResultsHelper results, Long integrationInstanceId) throws Exception {
		// A zero total skips association even when response record ids are present.
		if(null == results || results.getTotal() == 0) { return; }
		
		Association association = null;
		List<Association> associations = new ArrayList<Association>();
		List<Long> responseRecordIds = results.getResponseRecordIds();
		 if(null != responseRecordIds) {
			 for(Long associatedRecordId : responseRecordIds) {
				association = new Association();
				association.setRecordId(integrationInstanceId);
				association.setAssociatedRecordId(associatedRecordId);
				// No reverse association name is set here, unlike the other associations in this
				// class.
				association.setAssociationName("Sourced");
				associations.add(association);
			}
			// An empty id list still makes one call, with an empty array.
			ResponseHelperHeader rhh = client.associateRecords(associations.toArray(new Association[associations.size()]));
			if(rhh.isAnyFailed()) {
				// Failed associations are logged with their count and never thrown.
				ClassLoaderUtils.Log("Could not make [" + rhh.getFailed() + " of " + rhh.getTotal() +  "] associations to objects "
		    	+"from integration instance.", log, debug);
			} else {
				ClassLoaderUtils.Log("Integration instance associations made to [" + rhh.getTotal() + "] objects.", log, debug);
			}
	    }		

	}

	/*
	 * The steps of an integration run. AbstractIntegration carries them out; the helpers
	 * that extend this class directly (FileDAO, HttpPostResponse) never run them.
	 */
	protected QuatavioResultSet runQuery(IntegrationObject io) throws Exception
	{
		// Calling any of these on this class always throws UnsupportedOperationException.
		throw new UnsupportedOperationException("runQuery");
	}

	protected QuatavioResultSet runQuery(IntegrationObject io, QueryFilter[] filters) throws Exception
	{
		throw new UnsupportedOperationException("runQuery");
	}

	protected QuatavioResultSet runQuery(String queryName, String moduleName, String boName,
			QueryFilter[] filters) throws Exception
	{
		throw new UnsupportedOperationException("runQuery");
	}

	protected ResultsHelper sendToDatabase(IntegrationObject io, QuatavioResultSet trs) throws Exception
	{
		throw new UnsupportedOperationException("sendToDatabase");
	}

	protected ResultsHelper sendToFile(IntegrationObject io, QuatavioResultSet trs) throws Exception
	{
		throw new UnsupportedOperationException("sendToFile");
	}

	protected ResultsHelper sendToHTTP(IntegrationObject io, QuatavioResultSet trs)
	{
		throw new UnsupportedOperationException("sendToHTTP");
	}

	protected ResultsHelper importTable(IntegrationObject io, DataMap map)
	{
		throw new UnsupportedOperationException("importTable");
	}

	protected ResultsHelper importFileToDC(IntegrationObject io, DataMap map)
	{
		throw new UnsupportedOperationException("importFileToDC");
	}

	protected ResultsHelper importFile(IntegrationObject io, DataMap map)
	{
		throw new UnsupportedOperationException("importFile");
	}

	public Long checkAndReturnRecordId(Record[] records)
	{
		throw new UnsupportedOperationException("checkAndReturnRecordId");
	}

	protected IntegrationObject getIntegrationObject(Map<String, WFVariable> customParameters) throws Exception
	{
		throw new UnsupportedOperationException("getIntegrationObject");
	}

}
