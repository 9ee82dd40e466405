/*
 * Builds a data-load spreadsheet as a workflow task: it finds a template document, opens its
 * binary content as an XSSF workbook, and for each integration-object record passed in, adds a
 * meta sheet and a data sheet through DataLoad. Per-field details travel in parallel arrays
 * indexed by record, then by field; initializeFieldArrays fills defaults and getFieldData
 * completes them from REST metadata. Classification, list and locator fields from all objects are
 * gathered into shared maps, which loadGlobalSheetData turns into common sheets after the loop.
 * The finished workbook is saved to a binary field of the data load set record named by the
 * workflow variable, and the returned result reports whether every step succeeded.
 */
package com.quatavio.custom.integration;

import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.DataMapNotFoundException;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.custom.integration.service.query.FilterDataType;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.pub.workflow.CustomParamBusinessConnectTask;
import com.quatavio.pub.workflow.CustomParamTaskResult;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.Record;
import com.quatavio.pub.workflow.WFStepInfo;
import com.quatavio.pub.workflow.WFVariable;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.Filter;
import com.quatavio.ws.dto.ListItem;
import com.quatavio.ws.dto.QueryResponseColumn;
import com.quatavio.ws.dto.QueryResponseHelper;
import com.quatavio.ws.dto.QueryResult;
import com.quatavio.ws.dto.content.Response;
import com.quatavio.ws.dto.gui.Field;
import com.quatavio.ws.dto.gui.GUI;
import com.quatavio.ws.dto.gui.Section;
import com.quatavio.ws.dto.gui.Tab;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.ListDoesNotExistException;
import com.quatavio.ws.errors.ModuleDoesNotExistException;
import com.quatavio.ws.errors.ObjectTypeDoesNotExistException;
import com.quatavio.ws.errors.ProjectDoesNotExistException;
import com.quatavio.ws.errors.RecordDoesNotExistException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.wink.json4j.JSONObject;
import org.apache.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Works through the inherited client and userId fields; execute assigns both before any helper
 * runs, and every helper that queries through client depends on that order.
 */
public class DataLoadIntegration extends AbstractIntegration implements CustomParamBusinessConnectTask
{
	private static Logger LOG = Logger.getLogger(DataLoadIntegration.class);
	/**
	 * Key of the workflow variable whose WFStepInfo value gives the data load set record id.
	 */
	public static final String	TRIRECORDIDSY_PARAM = "triRecordIdSY";

public DataLoadIntegration() { }


/**
 * Never throws: every exception is caught below and only clears the success flag, so callers learn
 * of failure solely from the returned result. Each step sets rc, and a false rc breaks out of the
 * per-object loop and skips the later steps.
 */
public CustomParamTaskResult execute(QuatavioWS client, Map params, long userId, Record[] records)
{
	//Create threadId and result object
	long threadId = Thread.currentThread().getId();
	CustomParamTaskResultImpl result = new CustomParamTaskResultImpl();
	
	//Create local variables that are necessary throughout the method
	Long dataLoadSetId = 0L;
	// dataLoadSetId stays 0 until the step info is read, and it then keys the export-flag query,
	// the record-name query and the final save.
	try
	{
		// Wire input parameters.
		WFVariable wfVariable = (WFVariable) params.get(TRIRECORDIDSY_PARAM);

		// Without the variable the task cannot know which data load set to fill, so it fails at
		// once through the outer catch.
		if (null == wfVariable)
		{
			throw new InvalidArgumentException("Could not find the WFVariable[" + TRIRECORDIDSY_PARAM + "]. Please double check that you have correctly name the variable and applied a single, valid Integration Object as the source.");
		}

		// A value that is not a WFStepInfo raises ClassCastException, which the outer catch also
		// turns into a failed result.
		WFStepInfo info = (WFStepInfo) wfVariable.getValue();
		dataLoadSetId = info.getResultRecordId();
		
		//Register client for custom parameter task
		client.register(userId);
		LOG.info("[" + threadId + "] registering clientId: [" + userId + "] for custom task.");
		// Must run before runQuery and the helpers below, since they read this.client rather than
		// the parameter.
		this.client = client;
		this.userId = userId;
		//Start Business Connect to populate spreadsheet
		boolean rc;
		DataLoad dl = new DataLoad();
		
		//Search for Spreadsheet Template and retrieve its binary field
		QuatavioResultSet trs = runQuery(
				"Document - Find - DataLoadSetTemplate", 
				"Document", "Document", 
				null);	
		Long recordId = null;
		// Only the first row of the template query is used; with no rows no workbook is built and
		// the task fails.
		if(trs != null && trs.next())
		{
			QuatavioRow row = trs.getQuatavioRow();
			recordId = row.getRecordId(); 
			
			//Retrieve binary content
			ContentService content = new ContentService (client);
			String property = null;
			InputStream is = content.getBinary(recordId,property); 
			// Returns early with failure before any workbook exists, so nothing is saved.
			if(is == null)
			{
				LOG.error("Could not retrieve binary content for record[" + recordId+ "].");
				//Spreadsheet could not be updated
				result.setExecutionWasSuccessful(false);
				return result;
			}
			LOG.info("Binary content retrieved.");
			
			//Setup default variables
			int numRecords = records.length;
			// Reassigned for each object; after the loop it holds the Database of the last object
			// processed, and loadGlobalSheetData uses that one for the entries of every object.
			Database database = null;
			String boNames[] = new String[numRecords];
			String formNames[] = new String[numRecords];
			String moduleNames[] = new String[numRecords];
			String guiNames[] = new String[numRecords];
			Long guiIds[] = new Long[numRecords];
			String fieldNames[][] = new String[numRecords][];
			String fieldLabels[][] = new String[numRecords][];
			String fieldTypes[][] = new String[numRecords][]; 
			String fieldSizes[][] = new String[numRecords][];
			String fieldTabLabels[][] = new String[numRecords][];
			String fieldSectionLabels[][] = new String[numRecords][];
			String fieldSectionTypes[][] = new String[numRecords][];
			String fieldIsUnique[][] = new String[numRecords][];
			String fieldClassificationNames[][] = new String[numRecords][];
			String fieldIsRequired[][] = new String[numRecords][];
			String fieldExternalNames[][] = new String[numRecords][];
			String fieldLocators[][] = new String[numRecords][];
			String fieldClassificationRootIds[][] = new String[numRecords][];
			String fieldListIds[][] = new String[numRecords][];
			// Shared across all objects and keyed by root class id, list id and locator header, so
			// the same key from two objects collapses to one entry, with the later put winning.
			HashMap<String, String> classFieldMap = new HashMap<String, String>();
			HashMap<String, String> listFieldMap = new HashMap<String, String>();
			HashMap<String, String> locatorFieldMap = new HashMap<String, String>();
			HashMap<String, String> tabNameMap = new HashMap<String, String>();
			List<String> parents[] = new ArrayList[numRecords];
			
			//Determine if User wants to export and load data
			boolean exportingData = getExportDataFlag(dataLoadSetId);
			String baseRecord[] = new String[numRecords];
			String data[][][] = new String[numRecords][][]; 
			
			//Create Workbook
			XSSFWorkbook wb = (XSSFWorkbook) dl.createWorkbook(is);
			
			// Starts true so that an empty record set still reaches the global sheets and the
			// save.
			rc = true;
			//Process each integration object and add to corresponding meta and data sheet
			for(int i = 0; i < numRecords; i++)
			{
				//Gather data necessary for creating a worksheet for the specific module
				Record record = records[i];
				recordId = record.getRecordId();
				IntegrationObject io = getIntegrationObject(recordId);
				DataMap map;
				
				//For each module, first retrieve its data map
				try
				{
					map = io.getDataMap(client);
				}
				catch (Exception e)
				{
					throw new DataMapNotFoundException(io);
				}
				boNames[i] = map.getBoName();
				formNames[i] = map.getGuiName();
				moduleNames[i] = map.getModuleName();
				guiNames[i] = map.getGuiName();
				guiIds[i] = map.getGuiId();
				List<DataMap.DataColumn> fields = map.getColumns();
				int numFields = fields.size();
				
				//Initialize field arrays
				rc = initializeFieldArrays(i, fieldNames, fieldLabels,
						fieldTypes, fieldSizes, fieldTabLabels,
						fieldSectionLabels, fieldSectionTypes, fieldIsUnique,
						fieldClassificationNames, fieldIsRequired,
						fieldExternalNames, fieldLocators,
						fieldClassificationRootIds, fieldListIds, numFields,
						fields);
				if (!rc)
				{
					LOG.error("Error initializing field arrays for for business object ["+boNames[i]+"].");
					break;
				}

				//Retrieve information about the fields
				database = new Database(io);
				// metaMap is keyed by field name; getFieldData looks each field up with the names
				// that initializeFieldArrays took from the data map.
				HashMap<String, JSONObject> metaMap = Metadata.getFieldMetadata(this.client, database, moduleNames[i], boNames[i], fieldNames[i], guiIds[i]);
				LOG.info(metaMap.toString());
				rc = getFieldData(numFields, metaMap, fieldNames, i, fieldTypes,
						fieldClassificationNames, fieldClassificationRootIds,
						fieldListIds, boNames, fieldLabels, fieldIsRequired,
						fieldSizes, fieldTabLabels, fieldSectionLabels,
						fieldLocators, fieldIsUnique, locatorFieldMap,
						classFieldMap, listFieldMap);
				if (!rc)
				{
					LOG.error("Error retrieving field data for business object [" + boNames[i] + "].");
					break;
				}
				
				//Retrieve the module hierarchy to determine the parent forms
				parents[i] = new ArrayList<String>();
				JSONObject hierarchyJSON = Metadata.getHierarchyMetadataByModuleName(moduleNames[i]);
				if (hierarchyJSON == null)
				{
					rc = false;
					LOG.error("REST API call failed.");
					break;
				}
				// Parents are only collected when the hierarchy has both child forms and a top
				// form, whose name is the starting point for Metadata.getParents.
				if ((!hierarchyJSON.isNull("childrenForms")) && (!hierarchyJSON.isNull("form")))
				{
					JSONObject parentJSON = hierarchyJSON.getJSONObject("form");
					String parentName = parentJSON.getString("name");
					Metadata.getParents(parents[i], hierarchyJSON, parentName, formNames[i]);
				}
				
				//Check if the module is hierarchical. If so, retrieve the base record
				if (!parents[i].isEmpty())
				{
					baseRecord[i] = getBaseRecord(moduleNames[i]);
					if (baseRecord[i]==null || baseRecord[i].isEmpty())
					{
						rc = false;
						LOG.error("Could not retrieve base record for hierarchical module [" + moduleNames[i] + "].");
						break;
					}
				}
				
				//Retrieve the data item
				if (exportingData == true)
				{
					try
					{
						// Passes section names resolved from the GUI rather than the labels,
						// because exportData builds its query columns by section.
						data[i] = exportData(numFields, fieldNames[i], boNames[i],
							getSectionNames(guiIds[i], fieldNames[i], fieldSectionLabels[i]), moduleNames[i], formNames[i]);
					} 
					catch (Exception e) 
					{
						rc = false;
						LOG.error("Error exporting data for business object ["+boNames[i] + "].\n" + e.getMessage());
						break;
					}
				}
			
				//Populate the meta sheet for the current object
				rc = dl.createMetaSheet(wb, formNames[i], moduleNames[i], boNames[i], 
						parents[i], fieldTabLabels[i], fieldSectionLabels[i], fieldSectionTypes[i],
						fieldLabels[i], fieldNames[i], fieldExternalNames[i], fieldTypes[i],
						fieldSizes[i], fieldClassificationNames[i], fieldClassificationRootIds[i],
						fieldListIds[i], fieldIsRequired[i], fieldIsUnique[i], fieldLocators[i],
						tabNameMap);
				if (!rc)
				{
					LOG.error("Error creating meta sheet for business object [" + boNames[i] + "].");
					break;
				}
				
				//Populate the data sheet for the current object
				rc = dl.createDataSheet(wb, 
						formNames[i], 
						fieldExternalNames[i], 
						data[i], 
						fieldIsRequired[i], 
						tabNameMap);
				if (!rc)
				{
					LOG.error("Error creating data sheet for business object [" + boNames[i] + "].");
					break;
				}
				
				//Update ObjectHierarchy tab
				if ((baseRecord[i]!=null) && (!baseRecord[i].isEmpty()))
				{
					rc = dl.updateBaseHierarchyObject(wb, baseRecord[i], moduleNames[i]);
					if (!rc)
					{
						LOG.error("Error updating ObjectHierarchy tab for module [" + moduleNames[i] + "].");
						break;
					}
				}
			}
			
			//Populate the final data sheets, Classifications, Locators and Lists
			if (rc) 
			{
				rc = loadGlobalSheetData(database, wb, dl, classFieldMap,
							listFieldMap, locatorFieldMap);
				if (!rc)
				{
					LOG.error("Error loading  Classification, List and Locator data sheets.");
				}
			}
			//Save workbook in the triDataLoadSpreadsheetBI field of the current data load set
			if (rc)
			{
				String binFieldName = "triDataLoadSpreadsheetBI";
				// A null name from the query makes replace throw, which the outer catch turns into
				// a failed result. A set named "North Wing" gives the file name
				// North_Wing_DataLoad.xlsm.
				String dlSetName = getDataLoadSetRecordName(dataLoadSetId);
				dlSetName = dlSetName.replace(' ', '_');
				String fileName = dlSetName + "_" + "DataLoad" + ".xlsm";
				Response response = content.saveSpreadsheetInBinaryField(dataLoadSetId, binFieldName, wb, fileName);
				// The status is compared without regard to case; a failed save is thrown so that
				// it ends in the same catch as other errors.
				if ("Failed".equalsIgnoreCase(response.getStatus()))
				{
					throw new Exception("Could not save binary content: " + response.getMessage());
				}
				
				//Spreadsheet updated
				result.setExecutionWasSuccessful(true);
			}
			else
			{
				//Spreadsheet could not be completed
				result.setExecutionWasSuccessful(false);
			}
		}
		else
		{
			LOG.error("Error: RecordId for Spreadsheet template not found.");
			//Spreadsheet could not be updated
			result.setExecutionWasSuccessful(false);
		}

	}
	catch (Exception e)
	{
		// Every failure from the steps above ends here, including the unchecked ones such as
		// ClassCastException and NullPointerException.
		LOG.error(e, e);
		//Spreadsheet could not be updated
		result.setExecutionWasSuccessful(false);
	}
	finally
	{
		// Only logs; the result flag was already decided in the try block or the catch.
		if(result.getExecutionWasSuccessful())
		{
			LOG.info("Spreadsheet creation completed.");
		}
	}
	return result;
}

/**
 * Allocates row i of each array with numFields slots and seeds it from the data map columns in
 * column order. Labels, types, sizes and required flags are left null for getFieldData to fill,
 * the key flag becomes "True" or "", and the section comes from the data map so that
 * getSectionNames has a fallback. Always returns true.
 */
public boolean initializeFieldArrays(int i, String fieldNames[][],
		String fieldLabels[][], String fieldTypes[][], String fieldSizes[][],
		String fieldTabLabels[][], String fieldSectionLabels[][],
		String fieldSectionTypes[][], String fieldIsUnique[][],
		String fieldClassificationNames[][], String fieldIsRequired[][],
		String fieldExternalNames[][], String fieldLocators[][],
		String fieldClassificationRootIds[][], String fieldListIds[][],
		int numFields, List<DataMap.DataColumn> fields) 
{
	//Instantiate field arrays
	fieldNames[i] = new String[numFields];
	fieldLabels[i] = new String[numFields];
	fieldTypes[i] = new String[numFields]; 
	fieldSizes[i] = new String[numFields];
	fieldTabLabels[i] = new String[numFields];
	fieldSectionLabels[i] = new String[numFields];
	fieldSectionTypes[i] = new String[numFields];
	fieldIsUnique[i] = new String[numFields];
	fieldClassificationNames[i] = new String[numFields];
	fieldIsRequired[i] = new String[numFields];
	fieldExternalNames[i] = new String[numFields];
	fieldLocators[i] = new String[numFields];
	fieldClassificationRootIds[i] = new String[numFields];
	fieldListIds[i] = new String[numFields];
	
	//Populate the field arrays with basic information
	for(int j = 0; j < numFields; j++)
	{
		DataMap.DataColumn fieldData = fields.get(j);
		fieldNames[i][j] = fieldData.getName();
		fieldTabLabels[i][j] = "";
		fieldSectionLabels[i][j] = fieldData.getSection();
		fieldSectionTypes[i][j] = "";
		// getFieldData later overwrites this with the metadata's stagingKey flag.
		fieldIsUnique[i][j] = fieldData.isKey() ? "True" : "";
		fieldClassificationNames[i][j] = "";
		fieldClassificationRootIds[i][j] = "";
		fieldListIds[i][j] = "";
		fieldExternalNames[i][j] = fieldData.getExternal();
		fieldLocators[i][j] = "";
	}
	return true;
}

/**
 * Walks the fields of object i in order, filling type, label, flags, size, tab and section from
 * the JSON metadata and registering classification, list and locator fields in the shared maps.
 * Any missing metadata entry, missing id or JSON error is logged and returns false, leaving
 * earlier fields of this object already updated.
 */
public boolean getFieldData(int numFields,
		HashMap<String, JSONObject> metaMap, String fieldNames[][], int i,
		String fieldTypes[][], String fieldClassificationNames[][],
		String fieldClassificationRootIds[][], String fieldListIds[][],
		String boNames[], String fieldLabels[][], String fieldIsRequired[][],
		String fieldSizes[][], String fieldTabLabels[][],
		String fieldSectionLabels[][], String fieldLocators[][],
		String fieldIsUnique[][], Map<String, String> locatorFieldMap,
		Map<String, String> classFieldMap, Map<String, String> listFieldMap) 
{
	try
	{
		for(int j = 0; j < numFields; j++)
		{
			//Find field in metaMap
			JSONObject jObject = metaMap.get(fieldNames[i][j]);
			if (jObject==null)
			{
				throw new Exception("Metadata was not found for field ["+fieldNames[i][j]+"] indexed at "+j+" in array of fields.");
			}
			String fieldName = jObject.getString("name");
			// Replaces the data map's name with the metadata's own spelling, which exportData and
			// getSectionNames then use.
			fieldNames[i][j] = fieldName;
			String type = jObject.getString("type");
			fieldTypes[i][j] = type;
			//Get classification root class and id
			if (type.equalsIgnoreCase("Classification"))
			{
				String rootClass = jObject.getString("rootClass");
				String rootClassId = jObject.getString("rootClassId");
				if (rootClassId.isEmpty())
				{
					throw new Exception("Could not find root classification ID for "+fieldName+".");
				}
				fieldClassificationNames[i][j] = rootClass;
				fieldClassificationRootIds[i][j] = rootClassId;
				// Stores "field:bo/rootClass" under the root class id; field ClsCL on bo Bldg with
				// root class Space and id 42 gives key "42" and value "ClsCL:Bldg/Space", which
				// loadGlobalSheetData splits at the first ':' and '/'.
				classFieldMap.put(rootClassId, fieldName+':'+boNames[i]+'/'+rootClass);
			}
			//Get List Id
			else if ((type.equalsIgnoreCase("list")))
			{
				String listId = jObject.getString("listId");
				if (listId.isEmpty())
				{
					throw new Exception("Could not find list ID for "+fieldName+".");
				}
				fieldListIds[i][j] = listId;
				// Only the key is read later, so two fields on one list share a single list sheet
				// column.
				listFieldMap.put(listId, fieldName);
			}
			//Get field label
			String label = (String) jObject.get("label");
			fieldLabels[i][j] = label;
			//Get required flag
			boolean isRequired = jObject.getBoolean("required");
			fieldIsRequired[i][j] = isRequired ? "True" : "";
			//Get staging key flag
			boolean isStagingKey = jObject.getBoolean("stagingKey");
			fieldIsUnique[i][j] = isStagingKey ? "True" : "";
			//Get size if present
			String fieldSize = ((jObject.has("size")) && (!jObject.getString("size").isEmpty()) && (!jObject.isNull("size"))) ? jObject.getString("size") : "";
			fieldSizes[i][j] = fieldSize;
			//Get tab label
			String tabLabel = jObject.getString("tabLabel");
			fieldTabLabels[i][j] = tabLabel;
			//Get section label
			String sectionLabel = jObject.getString("sectionLabel");
			// Overwrites the data map's section that initializeFieldArrays stored, so
			// getSectionNames falls back to the metadata label.
			fieldSectionLabels[i][j] = sectionLabel;
			//Get locator values if applicable
			boolean isLocator = jObject.getBoolean("locator");
			if (isLocator)
			{
				String locColumnName = jObject.getString("locColumnName");
				String locTableNames = jObject.getString("locTableName");
				String locObjName = jObject.getString("locObjName");
				// Builds the header "object:column"; object Loc and column NAME give "Loc:NAME",
				// and the comma-separated table names kept as its value are split later.
				String locHeader = locObjName+':'+locColumnName;
				fieldLocators[i][j] = locHeader;
				locatorFieldMap.put(locHeader, locTableNames);
			}
		}
		return true;
	}
	catch (Exception e)
	{
		LOG.error(e, e);
		return false;
	}
}

/**
 * The names of the form sections that hold the fields (exportData queries by section name, the
 * Fields sheet shows the labels); a field not on a form section keeps the given value.
 */
public String[] getSectionNames(Long guiId, String fieldNames[], String fieldSectionLabels[]) throws Exception
{
	// One slot per field, aligned with fieldNames; null marks a field not yet found on any form
	// section.
	String sectionNames[] = new String[fieldNames.length];
	GUI gui = client.getGUI(guiId, -1L);
	for (Tab tab : gui.getTabs())
	{
		Section[] sections = tab.getSections();
		for (int s = 0; sections != null && s < sections.length; s++)
		{
			Field[] fields = sections[s].getFields();
			// Only sections of type FORM SECTION with fields count; every other section type is
			// passed over.
			if (!"FORM SECTION".equalsIgnoreCase(sections[s].getType()) || fields == null) continue;
			for (Field field : fields)
			{
				for (int j = 0; j < fieldNames.length; j++)
				{
					// The null check keeps the first section found in tab order, so a field placed
					// on two sections maps to the earlier one.
					if (sectionNames[j] == null && field.getName().equalsIgnoreCase(fieldNames[j]))
					{
						sectionNames[j] = sections[s].getGuiSectionName();
					}
				}
			}
		}
	}
	for (int j = 0; j < fieldNames.length; j++)
	{
		// Fields not found on any form section keep the label passed in.
		if (sectionNames[j] == null) sectionNames[j] = fieldSectionLabels[j];
	}
	return sectionNames;
}

/**
 * Queries the data load set by its record id and returns the first column of the first row, or
 * null when the query returns no row or no column.
 */
public String getDataLoadSetRecordName (Long dataLoadSetId) throws Exception
{
	String dlSetRecordNameString = null;
	//Set up query
	DisplayLabel dlSetNameLabel = new DisplayLabel("triNameTX", "triNameTX", "General");
	DisplayLabel[] labels = {dlSetNameLabel};
	String[] dataLoadSetName = {"triDataLoadSet"};
	String dataLoadModuleName = "triDataLoad";
	// Same record-id filter as getExportDataFlag, differing only in the field requested.
	Filter recordIdFilter = new Filter();
	recordIdFilter.setSectionName("General");
	recordIdFilter.setFieldName("triRecordIdSY");
	recordIdFilter.setOperator(10);
	recordIdFilter.setDataType(320);
	recordIdFilter.setValue(String.valueOf(dataLoadSetId));
	Filter[] filters = {recordIdFilter};
	
	//Run query to retrieve data load set record name
	QueryResult qr = client.runDynamicQuery(
			"", 
			dataLoadModuleName, 
			dataLoadSetName, 
			null, 
			null, 
			null, 
			FilterDataType.SCOPE_ALL_PROJECTS_INT, 
			labels, 
			null, 
			null, 
			filters, 
			null, 
			1, 
			Integer.MAX_VALUE - 1);
	QueryResponseHelper[] qrhs = qr.getQueryResponseHelpers();
	if (qrhs.length > 0)
	{
		QueryResponseColumn[] qrcs = qrhs[0].getQueryResponseColumns();
		if (qrcs.length > 0)
		{
			//Retrieve the data load set record name
			dlSetRecordNameString = qrcs[0].getValue();
		}
	}
	return dlSetRecordNameString;
}

/**
 * Returns true only when the flag's value parses as true, which Boolean.parseBoolean allows for
 * "true" in any case. A missing record, an empty column list, a null value or any exception all
 * give false.
 */
public boolean getExportDataFlag(Long dataLoadSetId)
{
	try
	{
		//Set up query
		DisplayLabel exportDataLabel = new DisplayLabel("triExportData", "triExportData", "General");
		DisplayLabel[] labels = {exportDataLabel};
		String[] dataLoadSetName = {"triDataLoadSet"};
		String dataLoadModuleName = "triDataLoad";
		Filter recordIdFilter = new Filter();
		recordIdFilter.setSectionName("General");
		recordIdFilter.setFieldName("triRecordIdSY");
		recordIdFilter.setOperator(10);
		recordIdFilter.setDataType(320);
		recordIdFilter.setValue(String.valueOf(dataLoadSetId));
		Filter[] filters = {recordIdFilter};
		
		//Run query to retrieve the value of the export data flag
		QueryResult qr = client.runDynamicQuery(
				"", 
				dataLoadModuleName, 
				dataLoadSetName, 
				null, 
				null, 
				null, 
				FilterDataType.SCOPE_ALL_PROJECTS_INT, 
				labels, 
				null, 
				null, 
				filters, 
				null, 
				1, 
				Integer.MAX_VALUE - 1);
		QueryResponseHelper[] qrhs = qr.getQueryResponseHelpers();
		if (qrhs.length > 0)
		{
			QueryResponseColumn[] qrcs = qrhs[0].getQueryResponseColumns();
			if (qrcs.length > 0)
			{
				//Retrieve the value of the export data flag
				String exportDataString = qrcs[0].getValue();
				return Boolean.parseBoolean(exportDataString);
			}
			else
			{
				//No value returned for the flag
				return false;
			}
		}
		else
		{
			//No data load set record found
			return false;
		}
		
	} 
	catch (Exception e) 
	{
		//Query failed, do not export data
		return false;
	}
}

/**
 * Queries every record of the given business object whose form name equals formName, and returns
 * one row per record with one string per field in field order. Each field's value is found by
 * matching the returned column label to its name; fields with no match stay "".
 */
public String[][] exportData (int numFields, String fieldNames[], 
		String boName, String fieldSectionLabels[],
		String moduleName, String formName) 
				throws ProjectDoesNotExistException, ModuleDoesNotExistException, ObjectTypeDoesNotExistException, RecordDoesNotExistException, InvalidArgumentException, Exception
{
	String data[][] = null;
	//Set up query
	DisplayLabel[] dataLabels = new DisplayLabel[numFields];
	for(int j = 0; j < numFields; j++)
	{
		// DC_PATH is read from the path field, and names containing "_" from the record name
		// field, both labelled with the field name so that the matching below finds them.
		if (fieldNames[j].equalsIgnoreCase("DC_PATH"))
		{
			dataLabels[j] = new DisplayLabel("triPathSY", "DC_PATH", "RecordInformation");
		}
		else if (fieldNames[j].contains("_"))
		{
			dataLabels[j] = new DisplayLabel("triRecordNameSY", fieldNames[j], "RecordInformation");
		}
		else
		{
			dataLabels[j] = new DisplayLabel(fieldNames[j], fieldNames[j], fieldSectionLabels[j]);
		}
	}
	Filter recordIdFilter = new Filter();
	recordIdFilter.setSectionName("General");
	recordIdFilter.setFieldName("triFormNameSY");
	recordIdFilter.setOperator(10);
	recordIdFilter.setDataType(320);
	recordIdFilter.setValue(formName);
	Filter[] filters = {recordIdFilter};
	String[] boNameArray = {boName};
	
	//Run query to retrieve records' data
	QueryResult dqr = client.runDynamicQuery(
			"", 
			moduleName, 
			boNameArray, 
			null, 
			null, 
			null, 
			FilterDataType.SCOPE_ALL_PROJECTS_INT, 
			dataLabels, 
			null, 
			null, 
			filters, 
			null, 
			1, 
			Integer.MAX_VALUE - 1);
	QueryResponseHelper[] dqrhs = dqr.getQueryResponseHelpers();
	// One row per returned record; no records yield an empty array, not null.
	data = new String[dqrhs.length][];
	for (int j = 0; j < dqrhs.length; j++)
	{
		data[j] = new String[fieldNames.length];
		QueryResponseColumn[] dqrcs = dqrhs[j].getQueryResponseColumns();
		for (int k = 0; k < fieldNames.length; k++)
		{
			// Default kept when no returned column carries this field's label.
			data[j][k] = "";
			for (QueryResponseColumn dqrc : dqrcs)
			{
				String dqrcLabel = dqrc.getLabel();
				//Find corresponding object and field label, if found assign value
				if (dqrcLabel.equalsIgnoreCase(fieldNames[k]))
				{
					//Strip off file name from path 
					{
						if (dqrcLabel.equalsIgnoreCase("DC_PATH"))
						{
							// Drops the last path segment, so "Root\Site\Bldg" becomes
							// "Root\Site"; a value without a backslash becomes "", because
							// lastIndexOf gives -1 and Math.max clamps it to 0.
							data[j][k] = dqrc.getValue().substring(0, Math.max(0, dqrc.getValue().lastIndexOf('\\')));
						}
						//Ignore hierarchical naming convention
						else if (dqrcLabel.contains("_"))
						{
							// Names containing "_" are queried but written blank on the data
							// sheet.
							data[j][k] = "";
						}
						//Assign value
						else
						{
							data[j][k] = dqrc.getValue();
						}
						// Stops at the first column whose label matches, so a later duplicate
						// label is ignored.
						break;
					}
				}
			}
		}
	}
	return data;
}

/**
 * Fills the classification, list and locator sheets in three passes, each restarting at column 1
 * and giving each map entry the next column. Column order follows HashMap iteration order, not the
 * order fields were found, and the method returns false at the first sheet load that fails.
 */
public boolean loadGlobalSheetData (Database database, XSSFWorkbook wb,
		DataLoad dl, Map<String, String> classFieldMap, 
		Map<String, String> listFieldMap, Map<String, String> locatorFieldMap) 
				throws ListDoesNotExistException, InvalidArgumentException
{
	boolean rc = true;
	//Load data into classification sheets
	Iterator<Map.Entry<String, String>> classIterator = classFieldMap.entrySet().iterator();
	int column = 1;
	while(classIterator.hasNext())
	{
		Map.Entry<String, String> fieldEntry = classIterator.next();
		String value = fieldEntry.getValue();
		// With value "ClsCL:Bldg/Space" these three lines give field ClsCL, bo Bldg and class
		// Space, and the header below becomes "Space:42".
		String classFieldName = value.substring(0,value.indexOf(':'));
		String classBOName = value.substring(value.indexOf(':')+1, value.indexOf('/'));
		String className = value.substring(value.indexOf('/')+1);
		String classRootId = fieldEntry.getKey();
		String classHeader = className+':'+classRootId;
		ArrayList<String> attrData = database.getClassificationValues(classBOName, classFieldName, classRootId);
		rc = dl.loadClassificationSheet(wb, classHeader, attrData, column);
		if(!rc) return rc;
		column++;
	}
	
	//Load data into list sheets
	Iterator<Map.Entry<String, String>> listIterator = listFieldMap.entrySet().iterator();
	column = 1;
	while(listIterator.hasNext())
	{
		Map.Entry<String, String> fieldEntry = listIterator.next();
		String listIdString = fieldEntry.getKey();
		// A list id that is not numeric raises NumberFormatException, which is unchecked and
		// reaches execute's catch.
		long listId = Long.parseLong(listIdString);
		ListItem[] listItems = database.getListItems(listId, client);
		rc = dl.loadListSheet(wb, listIdString, listItems, column);
		if(!rc) return rc;
		column++;
	}
	
	//Load data into locator field sheets
	column = 1;
	Iterator<Map.Entry<String, String>> locatorIterator = locatorFieldMap.entrySet().iterator();
	while(locatorIterator.hasNext())
	{
		Map.Entry<String, String> fieldEntry = locatorIterator.next();
		String locHeader = fieldEntry.getKey();
		// Takes the text after the first ':', so "Loc:NAME" gives column NAME.
		String locColumnName = locHeader.substring(locHeader.indexOf(':')+1);
		String locTableNames = fieldEntry.getValue();
		String locTableNamesArr[] = locTableNames.split(",");
		ArrayList <String> locData = database.getLocatorFieldData(locTableNamesArr, locColumnName);
		rc = dl.loadLocatorFieldValues(wb, locHeader, locData, column);
		if(!rc) return rc;
		column++;
	}
	return rc;
}

/**
 * Queries the module, using the module name as the business object name and no filter, and returns
 * the display value of the first column of the first row. Returns "" when nothing comes back,
 * which execute treats as failure for a hierarchical module.
 */
public String getBaseRecord(String moduleName) 
		throws ProjectDoesNotExistException, ModuleDoesNotExistException, ObjectTypeDoesNotExistException, RecordDoesNotExistException, InvalidArgumentException, Exception
{
	String baseRecord = "";
	//Set up query
	DisplayLabel nameLabel = new DisplayLabel ("triNameTX", "triNameTX", "General");
	DisplayLabel[] nameLabels = {nameLabel};
	String[] baseBOName = {moduleName};
	
	//Run query to retrieve the current hierarchical object's base record name
	QueryResult rqr = client.runDynamicQuery(
			"", 
			moduleName, 
			baseBOName, 
			null, 
			null, 
			null, 
			FilterDataType.SCOPE_ALL_PROJECTS_INT, 
			nameLabels, 
			null, 
			null, 
			null, 
			null, 
			1, 
			Integer.MAX_VALUE - 1);
	QueryResponseHelper[] rqrhs = rqr.getQueryResponseHelpers();
	if(rqrhs.length > 0)
	{
		QueryResponseColumn[] rqrcs = rqrhs[0].getQueryResponseColumns();
		if(rqrcs.length > 0)
		{
			baseRecord = rqrcs[0].getDisplayValue();
		}
	}
	return baseRecord;
}
}
