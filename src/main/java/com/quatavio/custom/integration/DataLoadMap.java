/*
 * Runs as a workflow custom task that builds a data-map JSON for the integration record named by a
 * workflow variable, then saves it back against that record. execute gets the record id from the
 * step info and registers the user on the web-service client. It stores the client and user id in
 * inherited fields before getIntegrationObject is called. The business object and form names are
 * taken from between parentheses. The module's hierarchy metadata decides whether a DC_PATH column
 * is kept, and createDataMap turns the staging-table columns and GUI details into the map. Every
 * failure is logged and reported as an unsuccessful result rather than thrown.
 */
package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.DataMapConstants;
import com.quatavio.custom.integration.io.IntegrationMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.pub.workflow.CustomParamBusinessConnectTask;
import com.quatavio.pub.workflow.CustomParamTaskResult;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.Record;
import com.quatavio.pub.workflow.WFStepInfo;
import com.quatavio.pub.workflow.WFVariable;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.errors.InvalidArgumentException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.apache.log4j.Logger;

/**
 * Generates data map json meta data for custom integrations.
 *
 */
public class DataLoadMap extends AbstractIntegration implements CustomParamBusinessConnectTask {

	private static Logger LOG = Logger.getLogger(DataLoadMap.class);
	public static final String TRIRECORDIDSY_PARAM = "triRecordIdSY";
	/**
	 * Name of the workflow parameter that must hold a WFVariable whose value is a WFStepInfo;
	 * execute takes the integration record id from it.
	 */
	public static final String TRIDLITEM_PARAM = "triIntegration";

	/* (non-Javadoc)
	 * @see com.quatavio.pub.workflow.CustomParamBusinessConnectTask#execute(com.quatavio.ws.QuatavioWS, java.util.Map, long, com.quatavio.pub.workflow.Record[])
	 */
	@Override
	public CustomParamTaskResult execute(
			QuatavioWS client,
			Map params,
			long userId,
			Record[] records) {


		// The thread id tags the start and completion log lines, so runs on concurrent threads can
		// be told apart.
		long threadId = Thread.currentThread().getId();
		CustomParamTaskResultImpl result = new CustomParamTaskResultImpl();
		Long recordId = 0L;

		try {

			WFVariable wfVariable = (WFVariable) params.get(TRIDLITEM_PARAM);
			if (null == wfVariable) {

				// Thrown inside the try, so the catch below turns it into an unsuccessful result
				// instead of letting it escape execute.
				throw new InvalidArgumentException("Could not find the WFVariable[" + TRIDLITEM_PARAM + "]. Please double " +
						"check that you have" +
						"correctly named the variable and applied a single, valid Integration Object as the source.");
			}

			// The variable's value must be a WFStepInfo; any other type fails this cast and also
			// lands in the catch block.
			WFStepInfo info = (WFStepInfo) wfVariable.getValue();
			recordId = info.getResultRecordId();

        	client.register(userId);
            LOG.info("[" + threadId  + "] registering clientId: [" + userId + "] for custom task.");

            // Set before getIntegrationObject is called, so later calls on this instance see the
            // client and user just registered.
            this.client = client;
            this.userId = userId;


            IntegrationObject io = getIntegrationObject(recordId);

            String moduleName = io.getModuleNameDL();
    		String boName = io.getBoNameDL();
    		// Keeps only the text between the first '(' and the next ')', e.g. "Building
    		// (triBuilding)" gives "triBuilding"; without both parentheses the result is null,
    		// which the check below rejects.
    		boName = StringUtils.substringBetween(boName, "(", ")");

    		if (boName == null || boName.length() < 1) {
    			LOG.error("Error IO does not include a value for boName.");
    	        result.setExecutionWasSuccessful(false);
    	        return result;
    		}

    		String formName = io.getFormNameDL();
    		formName = StringUtils.substringBetween(formName, "(", ")");

    		if (formName == null || formName.length() < 1) {
    			LOG.error("Error IO does not include a value for formName.");
    	        result.setExecutionWasSuccessful(false);
    	        return result;
    		}

    		Long moduleId = (long) client.getModuleId(moduleName);
    		Long boId = client.getObjectTypeId(moduleName,
    				boName);


    		JSONObject hierarchyJSON = Metadata.getHierarchyMetadataByModuleName(moduleName);

    		if (hierarchyJSON == null) {
    			LOG.error("Rest API call to getHierarchyMetadataByModuleName failed.");
    	        result.setExecutionWasSuccessful(false);
    	        return result;
    		}

    		// DC_PATH is kept in the map only when the hierarchy metadata has a non-null "form"
    		// entry.
    		boolean dcPath = !hierarchyJSON.isNull("form");
    		IntegrationMap iMap =  new IntegrationMap(client, null, null);
    		// createDataMap expects this object to hold "staging" with tableName and columns, and
    		// "gui" with name and id.
    		JSONObject dataStaging = iMap.getGuiWithStagingTableData(boId, boName, moduleName, recordId, formName);

    		JSONObject dataMap = createDataMap(dataStaging, moduleName, moduleId, boName, boId, dcPath);

    		if (dataMap == null) {
    			LOG.error("Error generating Data Map.");
    	        result.setExecutionWasSuccessful(false);
    	        return result;
    		}

    		// Saved as a JSON string against the same integration record whose id came from the
    		// workflow variable.
    		iMap.saveDataMap(dataMap.toString(), recordId);

		}
		catch (Exception e) {
            LOG.error(e, e);
	        result.setExecutionWasSuccessful(false);
	        return result;
		}
		finally {
            // Runs on every exit, including the early returns for missing names or failed lookups.
            LOG.info("[" + threadId  + "] integration completed.");
		}


        result.setExecutionWasSuccessful(true);
        return result;
	}

	/**
	 * Builds the data map json from the staging table columns and the gui data.
	 */
	JSONObject createDataMap(JSONObject dataStaging, String moduleName, Long moduleId, String boName, Long boId, boolean dcPath) {


		JSONObject data = new JSONObject();
		JSONArray fieldMaps = new JSONArray();
		JSONObject column;
		JSONObject dcPathColumn = new JSONObject();
		// Neither value is changed later, so every map carries a null action and an empty base
		// parent.
		String actionName = null;
		String baseParent = "";

		try {

			// A missing key makes these getters throw; the catch then returns null, which execute
			// treats as failure.
			JSONObject staging = dataStaging.getJSONObject("staging");
			String stagingName = staging.getString("tableName");
			JSONArray columns = staging.getJSONArray("columns");
			JSONObject gui = dataStaging.getJSONObject("gui");
			String guiName = gui.getString("name");
			String guiId = gui.getString("id");


			for (int i = 0; i < columns.size(); i++) {

				// Keeps every column not starting with "DC_" (case-sensitive), plus DC_PATH (any
				// case) only when dcPath is true. E.g. [NAME, DC_GUID, DC_PATH] with dcPath false
				// gives just NAME.
				if (columns.getString(i).indexOf("DC_") != 0 || (columns.getString(i).equalsIgnoreCase("DC_PATH") && dcPath)) {

					// Each kept column maps to itself by name as an editable, non-key, non-parent
					// Text field with no section and no default.
					column = new JSONObject();
					column.put(DataMapConstants.SECTION, "");
					column.put(DataMapConstants.NAME, columns.getString(i));
					column.put(DataMapConstants.FIELD_TYPE, "Text");
					column.put(DataMapConstants.EXTERNAL, columns.getString(i));
					column.put(DataMapConstants.IS_READONLY, "false");
					column.put(DataMapConstants.IS_KEY, "false");
					column.put(DataMapConstants.IS_PARENT, "false");
					column.put(DataMapConstants.DEFAULT_VALUE, "");

					// A second DC_PATH match replaces the first, so at most one is added.
					if (columns.getString(i).equalsIgnoreCase("DC_PATH")) {

						//Add DC_PATH column last.
						dcPathColumn = column;
					}
					else {

						fieldMaps.add(column);
					}
				}
			}

			// dcPathColumn starts as an empty object, so a non-empty one means a DC_PATH column
			// was kept.
			if (!dcPathColumn.isEmpty()) {

				fieldMaps.add(dcPathColumn);
			}

			data.put(DataMapConstants.FIELD_MAPS, fieldMaps);
			data.put(DataMapConstants.STAGING_NAME, stagingName);
			data.put(DataMapConstants.GUI_NAME, guiName);
			// Ids are stored as strings; a null boId becomes "null".
			data.put(DataMapConstants.GUI_ID, guiId + "");
			data.put(DataMapConstants.BASE_PARENT, baseParent);
			data.put(DataMapConstants.ACTION, actionName);
			data.put(DataMapConstants.BO_ID, boId + "");
			data.put(DataMapConstants.BO_NAME, boName);
			data.put(DataMapConstants.MODULE_ID, moduleId + "");
			data.put(DataMapConstants.MODULE_NAME, moduleName);

			return data;
		}
		catch (Exception e) {

			LOG.error(e, e);
			return null;
		}
	}

}
