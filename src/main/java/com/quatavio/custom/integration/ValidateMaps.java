package com.quatavio.custom.integration;

import com.quatavio.custom.integration.db.Database;
import com.quatavio.custom.integration.db.StagingTableColumn;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.service.dao.ContentService;
import com.quatavio.custom.integration.service.dao.QueryService;
import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.util.ServiceUtils;
import com.quatavio.pub.workflow.CustomBusinessConnectTask;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.content.Response;

import java.util.Map;

import org.apache.wink.json4j.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Custom Implementation of a Business Connect Task
 * <p>
 * ValidateMaps is used to validate the mapping of an Integration Object by updating int he business logic, the database values for
 * the data and response maps. This effectively validates the IDs match the appropriate refreshed records.
 * </p>
 */

public class ValidateMaps extends AbstractIntegration implements CustomBusinessConnectTask {

    private static final Logger LOG = Logger.getLogger(ValidateMaps.class);
    public static final String INTEGRATION_OBJECT_PARAM = "IntegrationObject";
    /**
     * Passed as params by execute. processValidateMaps in this class never reads its argument, so
     * null is accepted here.
     */
    private static final Map NO_MAP_PARAMS = null;

    /**
     * This method called by the application.
     *
     * @param client
     *            Connection instance to application (SOAP)
     * @param userId
     *            ID of the User invoking the task
     * @param context
     *            Context records for that define the scope of the operation (see rules for information on how records are
     *            passed)
     *
     * @return *true* if success
     */
    public boolean execute(QuatavioWS client, long userId, Record[] context) {
        // executeValidateMaps catches every exception, so a failure reaches the caller as false
        // and is never thrown.
        return executeValidateMaps(client, NO_MAP_PARAMS, userId, context).getExecutionWasSuccessful();
    }

    /**
     * Registers the user and runs the validation; called by {@link ValidateMaps#execute(QuatavioWS, long, Record[])} and
     * {@link ValidateMapsForIORecord#execute(QuatavioWS, Map, long, Record[])}.
     * <p>
     * The actual logic is in {@link ValidateMaps#processValidateMaps(Map)}, so this method can be tested without verifying
     * that logic.
     *
     * @param client
     * @param params
     * @param userId
     * @return the result whose ExecutionWasSuccessful value tells whether the validation completed
     */
    protected CustomParamTaskResultImpl executeValidateMaps(QuatavioWS client, Map params, long userId, Record[] records) {
        // The thread id tags each log line so that runs on different threads can be told apart.
        long threadId = Thread.currentThread().getId();
        // Kept in a field because go, runUpdate and updateDataMap read the client from it. It must
        // be set before processValidateMaps runs.
        this.client = client;
        debug = true;
        CustomParamTaskResultImpl result = new CustomParamTaskResultImpl();
        try {
            // Registration comes first. If it throws, no map is processed and the result is false.
            client.register(userId);
            LOG.info("[" + threadId + "] registering clientId: [" + userId + "] for custom task.");
            processValidateMaps(params);
            result.setExecutionWasSuccessful(Boolean.TRUE);
        } catch (Exception e) {
            // Any exception, including one from register, is logged and turned into an
            // unsuccessful result. The finally block still logs completion.
            LOG.error(e, e);
            result.setExecutionWasSuccessful(Boolean.FALSE);
            return result;
        } finally {
            LOG.info("[" + threadId + "] integration completed.");
        }
        return result;
    }

    /**
     * Executes the actual validation logic associated with {@link ValidateMaps} or {@link ValidateMapsForIORecord}. This has
     * been abstracted out so {@link ValidateMaps#execute(QuatavioWS, long, Record[])} and
     * {@link ValidateMapsForIORecord#execute(QuatavioWS, Map, long, Record[])} do not need duplicate code and the logic can be
     * tested independently.
     *
     * @param params
     *            Null for {@link ValidateMaps}, not null value containing an {@link IntegrationObject} for
     *            {@link ValidateMapsForIORecord}.
     * @throws Exception
     */
    protected void processValidateMaps(Map params) throws Exception {
        // params is ignored, so every integration object returned by the query is validated.
        processAllMaps();
    }

    void processAllMaps() throws Exception {

        QuatavioQuery query = createIntegrationObjectQuery();

        QuatavioResultSet trs = null;
        IntegrationObject io = null;
        QueryService service = null;

        service = getQueryService();
        trs = service.queryForRecords("All integrationObjects", query);

        // A null result set means no objects are processed, and the task still counts as
        // successful.
        if (trs != null) {

            while (trs.next()) {

                // A new IntegrationObject for each row keeps values from an earlier row from
                // carrying over.
                io = new IntegrationObject();
                io.populate(trs.getRow());

                // go catches its own exceptions from reading and saving maps, so one bad object
                // does not stop the loop.
                go(io);
            }

        }

    }

    /**
     * Validate the data and response maps for the parameter.
     *
     * @param io
     */
    protected void go(IntegrationObject io) {

        // Objects with a blank name are skipped entirely, and neither of their maps is touched.
        if (StringUtils.isBlank(io.getName())) {
            return;
        }

        DataMap dm = null;
        // Each map has its own try block, so a failure loading the data map does not stop the
        // response map from being validated.
        try {
            dm = io.getDataMap(client);
            runUpdate(io, dm, "triIntegrationMapBI");
        } catch (Exception e) {
            LOG.info("No [triIntegrationMapBI] validated for [" + io.getName() + "]: " + e);
        }

        try {
            dm = io.getResponseMap(client);
            runUpdate(io, dm, "triIntegrationResponseMapBI");
        } catch (Exception e) {
            LOG.info("No [triIntegrationResponseMapBI] validated for [" + io.getName() + "]: " + e);
        }

    }

    private void runUpdate(IntegrationObject io, DataMap dataMap, String binaryFieldName) {

        // A null map saves nothing. Every failure, including a "Failed" save status, is logged
        // here and not passed on.
        try {

            if (null != dataMap) {

                JSONObject json = updateDataMap(dataMap, io);
                ContentService content = new ContentService(client);
                Response response = content.saveBinaryField(io.getRecordId(), binaryFieldName, json.toString());
                // The save reports failure through its status rather than by throwing. The
                // exception sends it to the error log and skips the completion message.
                if ("Failed".equalsIgnoreCase(response.getStatus())) {
                    throw new Exception("Could not save [" + binaryFieldName + "] content on [" + io.getName() + "]: " + response.getMessage());
                }
                LOG.info("DataMap update complete for [" + io.getName() + "]");

            }

        } catch (Exception e) {
            LOG.error(e, e);
        }

    }

    private JSONObject updateDataMap(DataMap dm, IntegrationObject io) throws Exception {

        ServiceUtils serviceUtils = new ServiceUtils(client);

        // Ids are looked up from the names stored on the map and overwrite the stored ids. This is
        // what re-aligns them with refreshed records.
        ServiceUtils.ObjectId objId = serviceUtils.getIds(dm.getModuleName(), dm.getBoName(), dm.getGuiName());
        dm.setModuleId(objId.getModuleId());
        dm.setBoId(objId.getBoId());
        dm.setGuiId(objId.getGuiId());
        // One Database is built per map and shared by all of its columns.
        Database database = new Database(io);

        boolean isFileToDCValidationOK = true;
        for (DataMap.DataColumn dataColumn : dm.getColumns()) {

            DataMap.DataColumn.HeaderObject parentData = dataColumn.getParentData();
            if (null != parentData) {
                // Parent data and smart sections are re-resolved by name in the same way. objId is
                // reused for each lookup.
                objId = serviceUtils.getIds(parentData.getModuleName(), parentData.getBoName(), parentData.getGuiName());
                parentData.setBoId(objId.getBoId());
                parentData.setGuiId(objId.getGuiId());
                parentData.setModuleId(objId.getModuleId());
            }

            DataMap.DataColumn.SmartSection smartSection = dataColumn.getSmartSection();
            if (null != smartSection) {
                objId = serviceUtils.getIds(smartSection.getModuleName(), smartSection.getBoName(), smartSection.getGuiName());
                smartSection.setBoId(objId.getBoId());
                smartSection.setGuiId(objId.getGuiId());
                smartSection.setModuleId(objId.getModuleId());
            }

            // After the first failure the column types are no longer checked, but the ids of the remaining columns are still updated
            try {
                if (isFileToDCValidationOK) {
                    handleFileToDCColumnFieldType(dm, dataColumn, io, database);
                }
            } catch (Exception e) {
                // Because the flag is now false, later columns skip the check, so this warning
                // appears at most once per map.
                isFileToDCValidationOK = false;
                LOG.warn("The Data Map type columns could not be validated for [" + io.getName()
                         + "], possibly due to incorrect database configuration on the Integration Object record. To resolve this, open the Integration Object record, fix the database configuration, and select More->ReMap.");
                if (LOG.isDebugEnabled()) {
                    LOG.debug(e.getMessage(), e);
                }
            }
        }

        // The JSON carries the refreshed ids and any changed field types, and it is what runUpdate
        // saves.
        return dm.toJSONDataMap();

    }

    /**
     * If the IO parameter is of type *File To DC* (the integration object property *Integration Type*), has a Data Column of
     * Field Type *Text*, and has a database that is column named the same as the *Data Column Name* defined in the *IO* parameter,
     * the Data Column Field Type is updated to match that of the database column type.
     * <p>
     * For example, if a *DC* text column was mapped to a *DB* column of var character with precision 256, that property would be
     * populated in the Data Column. This method is used for data maps of that have integration type *File to DC*.
     * </p>
     *
     * @param dm
     * @param dataColumn
     * @param io
     * @param database
     */
    void handleFileToDCColumnFieldType(DataMap dm, DataMap.DataColumn dataColumn, IntegrationObject io, Database database) {
        // All three conditions must hold, each text compared case-insensitively, or the column is
        // left unchanged. The staging column list is fetched again for every qualifying column.
        if ("File to DC".equalsIgnoreCase(io.getIntegrationType()) && "Text".equalsIgnoreCase(dataColumn.getFieldType())
                && StringUtils.isNotBlank(dm.getStagingName())) {
            for (StagingTableColumn stagingTableColumn : database.getStagingTableColumnList(dm.getStagingName())) {
                // The first staging column whose name matches, ignoring case, wins. With no match
                // the field type stays Text.
                if (stagingTableColumn.getColumnName().equalsIgnoreCase(dataColumn.getName())) {
                    dataColumn.setFieldType(stagingTableColumn.getColumnType());
                    break;
                }
            }
        }
    }

}
