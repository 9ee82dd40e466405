/*
 * Searches the tables behind each business object for a string, saves each hit as a search-result
 * record, and later rewrites the string in the fields those results name. handleSystemStringSearch
 * asks GdprMetadataImpl for modules, business objects and their main, language and revision
 * tables, plus IBS spec tables, and passes each field list to a DAO. The DAO writes hits into a
 * GdprSqlResultsContainer created for the same call. createSearchResultRecords then saves the
 * hits, links them to the manager record and to the records they point at, and triggers their
 * activate action. handleSystemStringReplaceFromSearchResults turns each result back into one
 * metadata entry and updates that field for that record only.
 */
package com.quatavio.custom.integration.gdpr.service;

import com.quatavio.custom.integration.gdpr.GdprRecordManagerObject;
import com.quatavio.custom.integration.gdpr.GdprSearchResultObject;
import com.quatavio.custom.integration.gdpr.constants.GdprRecordManagerConstants;
import com.quatavio.custom.integration.gdpr.dao.GdprRecordManagerDaoImpl;
import com.quatavio.custom.integration.gdpr.dao.GdprSqlResultsContainer;
import com.quatavio.custom.integration.gdpr.metadata.GdprMetadataImpl;
import com.quatavio.custom.integration.gdpr.metadata.GdprMetadataObject;
import com.quatavio.custom.integration.service.dao.RecordService;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.Association;
import com.quatavio.ws.dto.BaseObjectType;
import com.quatavio.ws.dto.IntegrationField;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationSection;
import com.quatavio.ws.dto.Module;
import com.quatavio.ws.dto.ResponseHelper;
import com.quatavio.ws.dto.ResponseHelperHeader;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.RecordDoesNotExistException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

/**
 * This impl class houses the logic for the GDPR string search and string replace.
 * 
 */
public class GdprRecordManagerServiceImpl implements GdprRecordManagerService {

	private static final Logger LOG = Logger.getLogger(GdprRecordManagerServiceImpl.class);
	
	/**
	 * Passed to IntegrationRecord when creating a search-result record, since a new record has no
	 * record id or GUI id yet.
	 */
	private static final long RECORD_ID_NOT_NEEDED = -1L;
	private static final long GUI_ID_NOT_NEEDED = -1L;
	private static final long DEFAULT_PROJECT_ID = 1L;
	/**
	 * BY_RECORD_ID makes handleDbUpdateForSearchReplace call the DAO methods limited to one record
	 * id; BY_SEARCH_VALUE calls the ones that take only the search and replacement strings.
	 */
	enum StringReplaceType {BY_RECORD_ID, BY_SEARCH_VALUE};
	/**
	 * Null start value for the revision table name, kept when the lookup fails, so the isNotBlank
	 * check below skips the revision search.
	 */
	private static final String REVISION_TABLE_NOT_FOUND = null;
	private static final GdprRecordManagerServiceImpl INSTANCE_NOT_DEFINED = null;
	
	static GdprRecordManagerServiceImpl instance;

	/**
	 * Lazily builds one shared instance on first call and returns that same object on every later
	 * call.
	 */
	public static GdprRecordManagerServiceImpl get() {
		if(instance == INSTANCE_NOT_DEFINED) {
			instance = new GdprRecordManagerServiceImpl();
		}
		return instance;
	}
	
	/**
	 * Builds a fresh container, DAO and metadata reader for each call, so results from one search
	 * never mix with another's. The container is filled during the loops and read only once, after
	 * every table has been searched.
	 */
	@Override
	public void handleSystemStringSearch(GdprRecordManagerObject gdprRecordManagerObject) {
		try {
			// The DAO is built around this container and adds its hits to it;
			// getGdprSearchResultObjects is read from it at the end.
			GdprSqlResultsContainer gdprSqlResultsContainer = createGdprSqlResultsContainer();
			GdprRecordManagerDaoImpl gdprRecordManagerDaoImpl = creatGdprRecordManagerDaoImpl(gdprSqlResultsContainer);
			GdprMetadataImpl gdprMetadataImpl = createGdprMetadataImpl();
			Module[] modules = gdprMetadataImpl.getModules(gdprRecordManagerObject.getClient());
			for(int i=0; i<modules.length; i++) {
				// Module ids are narrowed from long to int because getBosForModule takes an int.
				BaseObjectType[] bos = gdprMetadataImpl.getBosForModule(gdprRecordManagerObject.getClient(), (int)modules[i].getId());
				for(int j=0; j<bos.length; j++) {
					// Skip the triManagePIandSPI process form and the triGDPRSearchResults business objects.
					if((!modules[i].getName().equalsIgnoreCase(GdprRecordManagerConstants.GDPR_RECORD_MANAGER_MODULE) || !bos[j].getName().equalsIgnoreCase(GdprRecordManagerConstants.GDPR_RECORD_MANAGER_BO)) &&
							(!modules[i].getName().equalsIgnoreCase(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_MODULE) || !bos[j].getName().equalsIgnoreCase(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_BO))) {
						// Only exact module/business object pairs are skipped above: a business
						// object in the record manager module whose name is not the record manager
						// one is still searched, and the same holds for the search results module.
						String tableName = gdprMetadataImpl.getBoDBTableName(bos[j].getId());
						String languageTableName = gdprMetadataImpl.getBoDBLanguageTableName(bos[j].getId());
						String revisionTableName = REVISION_TABLE_NOT_FOUND;
						// A business object may have no revision table; a BadSqlGrammarException
						// from the lookup is logged only at debug level and the search goes on
						// with the main and language tables.
						try{
							revisionTableName = gdprMetadataImpl.getBoDBRevisionTableName(bos[j].getId());
						}catch(BadSqlGrammarException e){
							if(LOG.isDebugEnabled()){
								LOG.debug(e,e);
							}
						}
	
						// Search Main Table
						List<GdprMetadataObject> gdprMetadataObjects = gdprMetadataImpl.getMetadataObjectsForBoTable(
								modules[i].getName(), bos[j].getName(), bos[j].getId(), tableName);
						// The same criteria object drives the main, language and revision
						// searches, so all three use one case and match mode.
						handleGdprSearchResultsListForBoFieldSearch(gdprRecordManagerDaoImpl, 
								gdprRecordManagerObject.getGdprRecordManagerSearchCriteria(), gdprMetadataObjects);
						// Search Language Table
						if(StringUtils.isNotBlank(languageTableName)) {
							gdprMetadataObjects = gdprMetadataImpl.getMetadataObjectsForBoLanguageTable(modules[i].getName(),
									bos[j].getName(), bos[j].getId(), languageTableName);
							handleGdprSearchResultsListForBoFieldSearch(gdprRecordManagerDaoImpl, 
									gdprRecordManagerObject.getGdprRecordManagerSearchCriteria(), gdprMetadataObjects);
						}
						// Search Revision Table
						if(StringUtils.isNotBlank(revisionTableName)) {
							gdprMetadataObjects = gdprMetadataImpl.getMetadataObjectsForBoRevisionTable(modules[i].getName(),
									bos[j].getName(), bos[j].getId(), revisionTableName);
							handleGdprSearchResultsListForBoFieldSearch(gdprRecordManagerDaoImpl, 
									gdprRecordManagerObject.getGdprRecordManagerSearchCriteria(), gdprMetadataObjects);
						}
					}
				}
			}
			// Search IBS tables
			List<GdprMetadataObject> gdprMetadataObjects = gdprMetadataImpl.getMetadataObjectsForIBSSpecTables();
			// IBS spec tables are searched once, after the module loop, since they are not tied to
			// any one business object.
			handleGdprSearchResultsListForBoFieldSearch(gdprRecordManagerDaoImpl, 
					gdprRecordManagerObject.getGdprRecordManagerSearchCriteria(), gdprMetadataObjects);
		
			// Done with the search, now write gdprSearchResultObjects to the database.
			createSearchResultRecords(gdprRecordManagerObject.getClient(), 
					gdprRecordManagerObject.getRecordId(), gdprSqlResultsContainer.getGdprSearchResultObjects());
		} catch (Exception e) {
			// The log line does not include the exception; it travels as the cause of the
			// RuntimeException, which also turns checked exceptions into unchecked ones for
			// callers.
			LOG.error("Unable to perform Data Erasure Utility String Search.");
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Saves each hit as its own search-result record with one saveRecord call per hit, keyed by
	 * the returned record id. It then links all saved results to the manager record in one
	 * associateRecords call, links each result to its found record one at a time, and finally
	 * triggers the activate action on each saved result.
	 */
	void createSearchResultRecords(QuatavioWS client, 
			Long gdprRecordManagerId, List<GdprSearchResultObject> gdprSearchResultObjects) throws Exception {
		
		// The comparison to SEARCH_RESULT_OBJECTS_NOT_FOUND is by identity; an empty list also
		// ends the method before any platform call.
		if(gdprSearchResultObjects == GdprRecordManagerDaoImpl.SEARCH_RESULT_OBJECTS_NOT_FOUND || gdprSearchResultObjects.isEmpty()) {
			return;
		}
		
		Map<Long, GdprSearchResultObject> gdprSearchResultObjectsbyResultIdMap = new HashMap<>();
		IntegrationRecord[] records = new IntegrationRecord[gdprSearchResultObjects.size()];
		// The module and business object ids are looked up once and reused for every record built
		// in the loop.
		Integer moduleId = client.getModuleId(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_MODULE);
		Long boId = client.getObjectTypeId(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_MODULE, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_BO);
	       
		for (GdprSearchResultObject gdprSearchResultObject: gdprSearchResultObjects) {
			// Each record is built with the create action, so saving it makes a new search-result
			// record rather than updating one.
			IntegrationRecord record = new IntegrationRecord(moduleId, boId, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_BO,
														RECORD_ID_NOT_NEEDED,GUI_ID_NOT_NEEDED, DEFAULT_PROJECT_ID, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_CREATE_ACTION);
	        IntegrationSection section = new IntegrationSection();
	        section.setName(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_SECTION_GENERAL);
	        IntegrationField recordIdField = new IntegrationField(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_RECORD_ID, String.valueOf(
	        		gdprSearchResultObject.getRecordId()));
	        IntegrationField boNameField = new IntegrationField(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_BO_NAME,
	        		gdprSearchResultObject.getBoName());
	        IntegrationField boFieldNameField = new IntegrationField(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_BO_FIELD_NAME,
	        		gdprSearchResultObject.getBoFieldName());
	        IntegrationField dbTableNameField = new IntegrationField(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_DB_TABLE,
	        		gdprSearchResultObject.getDbTableName());
	        IntegrationField dbFieldNameField = new IntegrationField(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_DB_FIELD,
	        		gdprSearchResultObject.getDbFieldName());
	        IntegrationField valueFoundField = new IntegrationField(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_VALUE_FOUND,
	        		gdprSearchResultObject.getValue());
	         
	        section.setFields(new IntegrationField[] {recordIdField, boNameField, boFieldNameField, 
	        										  dbTableNameField, dbFieldNameField, valueFoundField});
	        record.setSections(new IntegrationSection[] {section});
	        // Only the first ResponseHelper's record id is used; a save that returns no helpers
	        // leaves its hit unmapped, so it gets no associations and no activate call.
	        ResponseHelperHeader rhh = client.saveRecord(new IntegrationRecord[] {record});
	        ResponseHelper[] rhs = rhh.getResponseHelpers();
	        if(rhs != null && rhs.length >= 1) {
	        	gdprSearchResultObjectsbyResultIdMap.put(rhs[0].getRecordId(), gdprSearchResultObject); 
	        }
		}
        
        // Nothing was saved, so there is nothing to associate or activate.
        if(gdprSearchResultObjectsbyResultIdMap.isEmpty()) {
        	return;
        }
        
        // The array size equals the map size, so associationIndex ends exactly at the array's
        // length after the loop.
        Association[] associations = new Association[gdprSearchResultObjectsbyResultIdMap.size()];
        int associationIndex = 0;
        for(Long resultRecordId : gdprSearchResultObjectsbyResultIdMap.keySet()) {
        	Association association = new Association();
            association.setRecordId(resultRecordId);
            association.setAssociatedRecordId(gdprRecordManagerId);
            // The same association name is used for both directions, so the link reads the same
            // from the manager record and from each result.
            association.setAssociationName(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_RECORD_MANAGER_ASSOCIATION);
            association.setReverseAssociationName(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_RECORD_MANAGER_ASSOCIATION);
            associations[associationIndex] = association;
            associationIndex++;
        }
        client.associateRecords(associations);
        
        // The thread id prefixes the start and end log lines so that the two can be matched when
        // several searches run at once.
        long threadId = Thread.currentThread().getId();
        
        LOG.info(new StringBuilder().append("[").append(threadId).append("] Data Erasure Utility process to associate search result records to actual records started.").append(
				" Note that warning messages may appear if certain associations cannot be made. These warnings do not affect the search results that are returned.").toString());
        
        for(Long resultRecordId : gdprSearchResultObjectsbyResultIdMap.keySet()) {
        	GdprSearchResultObject gdprSearchResultObject = gdprSearchResultObjectsbyResultIdMap.get(resultRecordId);
        	// The key comes from the map's own keySet, so this is null only when a null value was
        	// stored for that key.
        	if(gdprSearchResultObject == null) {
        		if(LOG.isDebugEnabled()) {
        			LOG.debug(new StringBuilder().append("A Data Erasure Utility result association cannot be made from the search result record with the id ").append(
							resultRecordId).append(". The actual record to associate to cannot be found.").toString());	
        		}
        	}
        	else {
        		try {
        			
        			// Group members are special case records that are restricted from associations by the platform.
        			if("Group".equals(gdprSearchResultObject.getModuleName()) && "Group Member".equals(gdprSearchResultObject.getBoName())) {
        				if(LOG.isDebugEnabled()) {
                			LOG.debug(new StringBuilder().append("A Data Erasure Utility result association cannot be made to the record with the id ").append(
    									gdprSearchResultObject.getRecordId()).append(". It is a Group Member record, which the platform has restricted access to create associations to.").toString());	
                		}
        			}
        			else {
        				// CBA uses the GUI in it's logic so we'll skip records without valid guis.
	        			try {
	        				// The returned GUI is not used; the call only checks that one exists,
	        				// and any exception sends the loop to the next result via continue.
	        				client.getDefaultGUI(gdprSearchResultObject.getRecordId());
	        			}
	        			catch(Exception e) {
	        				if(LOG.isDebugEnabled()) {
	                			LOG.debug(new StringBuilder().append("A Data Erasure Utility result association cannot be made to the record with the id ").append(
										gdprSearchResultObject.getRecordId()).append(". It does not have a valid GUI tied to it, which is neccesary CBA associate record logic.").toString(), e);	
	                		}
	        				continue;
	        			}
	        			
		        		// One associateRecords call per result, inside the try, so a failed link
		        		// is logged as a warning and the remaining results are still linked.
		        		Association associationToActualRecord = new Association();
			            associationToActualRecord.setRecordId(resultRecordId);
			            associationToActualRecord.setAssociatedRecordId(gdprSearchResultObject.getRecordId());
			            associationToActualRecord.setAssociationName("Associated To");
			            associationToActualRecord.setReverseAssociationName("Associated To");
			            client.associateRecords(new Association[]{associationToActualRecord});
        			}
        		}
        		catch(Exception e) {
        			LOG.warn(new StringBuilder().append("Data Erasure Utility String Search is not able to set an association from the actual record the result record with the id ").append(
					resultRecordId).append(".").toString());
        			if(LOG.isDebugEnabled()) {
            			LOG.debug(e,e);
            		}	
        		}
        	}
        }   
        LOG.info(new StringBuilder().append("[").append(threadId).append("] Data Erasure Utility process to associate search result records to actual records completed.").toString());
        // Trigger Activate on the search result records
        for(Long resultRecordId : gdprSearchResultObjectsbyResultIdMap.keySet()) {
        	// The activate action runs on every saved result, including those whose link to the
        	// found record was skipped or failed.
        	RecordService recordService = new RecordService(client);
        	recordService.triggerActions(resultRecordId, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_ACTIVATE_ACTION);
        }
	}
	
	// Returns the name of the record the search result points to.
	String handleLocatorRecordName(QuatavioWS client, GdprSearchResultObject gdprSearchResultObject) throws RecordDoesNotExistException, InvalidArgumentException, Exception {
		// Asks for headers of a one-element id array and takes element 0, the header for that one
		// record.
		return client.getRecordDataHeaders(new long[] {gdprSearchResultObject.getRecordId()})[0].getName();
	}
	
	/**
	 * The two criteria flags pick one of four DAO search methods; for example, isCaseSensitive
	 * false and isContains true calls retrieveResultForDbFieldSearchIgnoreCaseContains. The four
	 * branches cover every combination of the two flags, so each metadata object is searched
	 * exactly once.
	 */
	void handleGdprSearchResultsListForBoFieldSearch(GdprRecordManagerDaoImpl gdprRecordManagerDaoImpl, 
			GdprRecordManagerSearchCriteria gdprRecordManagerSearchCriteria, List<GdprMetadataObject> gdprMetadataObjects) {
		for(GdprMetadataObject gdprMetadataObject: gdprMetadataObjects) {
			if(gdprRecordManagerSearchCriteria.isCaseSensitive() && !gdprRecordManagerSearchCriteria.isContains()) {
				gdprRecordManagerDaoImpl.retrieveResultForDbFieldSearch(gdprMetadataObject, 
						gdprRecordManagerSearchCriteria.getSearchString());
			}
			else if(!gdprRecordManagerSearchCriteria.isCaseSensitive() && !gdprRecordManagerSearchCriteria.isContains()) {
				gdprRecordManagerDaoImpl.retrieveResultForDbFieldSearchIgnoreCase(gdprMetadataObject, 
						gdprRecordManagerSearchCriteria.getSearchString());
			}
			else if(gdprRecordManagerSearchCriteria.isCaseSensitive() && gdprRecordManagerSearchCriteria.isContains()) {
				gdprRecordManagerDaoImpl.retrieveResultForDbFieldSearchContains(gdprMetadataObject, 
						gdprRecordManagerSearchCriteria.getSearchString());
			}
			else if(!gdprRecordManagerSearchCriteria.isCaseSensitive() && gdprRecordManagerSearchCriteria.isContains()) {
				gdprRecordManagerDaoImpl.retrieveResultForDbFieldSearchIgnoreCaseContains(gdprMetadataObject, 
						gdprRecordManagerSearchCriteria.getSearchString());
			}
		}
	}
	
	/**
	 * Uses the same four-way choice as the search, then picks the by-record-id or the by-value DAO
	 * method. The by-record-id calls take replacement, record id, then search string, while the
	 * others take search string then replacement, so keep the argument order when editing either
	 * form.
	 */
	void handleDbUpdateForSearchReplace(GdprRecordManagerDaoImpl gdprRecordManagerDaoImpl, 
			GdprRecordManagerSearchCriteria gdprRecordManagerSearchCriteria, 
			List<GdprMetadataObject> gdprMetadataObjects, StringReplaceType stringReplaceType, 
			Long searchResultRecordId) {
		for(GdprMetadataObject gdprMetadataObject : gdprMetadataObjects) {
			if(gdprRecordManagerSearchCriteria.isCaseSensitive() && !gdprRecordManagerSearchCriteria.isContains()) {
				if(stringReplaceType.equals(StringReplaceType.BY_RECORD_ID)) {
					gdprRecordManagerDaoImpl.processDbFieldUpdateByRecordId(gdprMetadataObject, 
							gdprRecordManagerSearchCriteria.getReplacementString(), 
							searchResultRecordId, gdprRecordManagerSearchCriteria.getSearchString());
				}else {
					gdprRecordManagerDaoImpl.processDbFieldUpdate(gdprMetadataObject, 
							gdprRecordManagerSearchCriteria.getSearchString(), 
							gdprRecordManagerSearchCriteria.getReplacementString());
				}
			}
			else if(!gdprRecordManagerSearchCriteria.isCaseSensitive() && !gdprRecordManagerSearchCriteria.isContains()) {
				if(stringReplaceType.equals(StringReplaceType.BY_RECORD_ID)) {
					gdprRecordManagerDaoImpl.processDbFieldUpdateIgnoreCaseByRecordId(gdprMetadataObject, 
							gdprRecordManagerSearchCriteria.getReplacementString(), 
							searchResultRecordId, gdprRecordManagerSearchCriteria.getSearchString());
				}else{
					gdprRecordManagerDaoImpl.processDbFieldUpdateIgnoreCase(gdprMetadataObject, 
							gdprRecordManagerSearchCriteria.getSearchString(), 
							gdprRecordManagerSearchCriteria.getReplacementString());
				}
			}
			else if(gdprRecordManagerSearchCriteria.isCaseSensitive() && gdprRecordManagerSearchCriteria.isContains()) {
				if(stringReplaceType.equals(StringReplaceType.BY_RECORD_ID)) {
					gdprRecordManagerDaoImpl.processDbFieldUpdateContainsByRecordId(gdprMetadataObject, 
							gdprRecordManagerSearchCriteria.getReplacementString(), 
							searchResultRecordId, gdprRecordManagerSearchCriteria.getSearchString());
				}else{
					gdprRecordManagerDaoImpl.processDbFieldUpdateContains(gdprMetadataObject, 
							gdprRecordManagerSearchCriteria.getSearchString(), 
							gdprRecordManagerSearchCriteria.getReplacementString());
				}
			}
			else if(!gdprRecordManagerSearchCriteria.isCaseSensitive() && gdprRecordManagerSearchCriteria.isContains()) {
				if(stringReplaceType.equals(StringReplaceType.BY_RECORD_ID)) {
					gdprRecordManagerDaoImpl.processDbFieldUpdateIgnoreCaseContainsByRecordId(gdprMetadataObject, 
							gdprRecordManagerSearchCriteria.getReplacementString(), 
							searchResultRecordId, gdprRecordManagerSearchCriteria.getSearchString());
				}else{
					gdprRecordManagerDaoImpl.processDbFieldUpdateIgnoreCaseContains(gdprMetadataObject, 
							gdprRecordManagerSearchCriteria.getSearchString(), 
							gdprRecordManagerSearchCriteria.getReplacementString());
				}
			}
		}
	}
	
	/**
	 * Each result names one table and field, so a single-element metadata list is built per result
	 * and updated only for that result's record id. The container and DAO are made once and shared
	 * by all results in the list; any exception stops the remaining updates and is rethrown
	 * unchecked.
	 */
	@Override
	public void handleSystemStringReplaceFromSearchResults(GdprRecordManagerObject gdprRecordManagerObject, List<GdprSearchResultObject> gdprSearchResultObjects) {
		try {
			GdprSqlResultsContainer gdprSqlResultsContainer = createGdprSqlResultsContainer();
			GdprRecordManagerDaoImpl gdprRecordManagerDaoImpl = creatGdprRecordManagerDaoImpl(gdprSqlResultsContainer);
			for(GdprSearchResultObject gdprSearchResultObject: gdprSearchResultObjects) {
				handleDbUpdateForSearchReplace(gdprRecordManagerDaoImpl, 
						gdprRecordManagerObject.getGdprRecordManagerSearchCriteria(), 
						createGdprMetadataObjectSingleElementList(gdprSearchResultObject.getModuleName(), 
								gdprSearchResultObject.getBoName(), gdprSearchResultObject.getBoFieldName(),
								gdprSearchResultObject.getDbTableName(), gdprSearchResultObject.getDbFieldName()),
						StringReplaceType.BY_RECORD_ID, gdprSearchResultObject.getRecordId());
			}
		} catch (Exception e) {
			LOG.error("Unable to perform Data Erasure Utility String Replace.");
			throw new RuntimeException(e);
		} 
	}
	
	// Helper Methods
	List<GdprMetadataObject> createGdprMetadataObjectSingleElementList(
			String moduleName, String boName, String boFieldName, String dbTableName, String dbFieldName){
		List<GdprMetadataObject> gdprMetadataObject = new ArrayList<GdprMetadataObject>();
		gdprMetadataObject.add(new GdprMetadataObject(moduleName, boName, boFieldName, dbTableName, dbFieldName));
		return gdprMetadataObject;
	}
	
	/**
	 * These factory methods are package-private, so a subclass in this package can override them
	 * to change the container, DAO or metadata reader that the public methods use.
	 */
	GdprSqlResultsContainer createGdprSqlResultsContainer() {
		return new GdprSqlResultsContainer();
	}
	
	GdprRecordManagerDaoImpl creatGdprRecordManagerDaoImpl(GdprSqlResultsContainer gdprSqlResultsContainer) {
		return new GdprRecordManagerDaoImpl(gdprSqlResultsContainer);
	}
	
	GdprMetadataImpl createGdprMetadataImpl() {
		return new GdprMetadataImpl();
	}
}
