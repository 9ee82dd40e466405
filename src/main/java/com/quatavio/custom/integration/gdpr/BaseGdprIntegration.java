package com.quatavio.custom.integration.gdpr;

import com.quatavio.custom.integration.AbstractIntegration;
import com.quatavio.custom.integration.gdpr.constants.GdprRecordManagerConstants;
import com.quatavio.custom.integration.gdpr.service.GdprRecordManagerServiceImpl;
import com.quatavio.custom.integration.service.query.QueryFilter;
import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.pub.workflow.CustomBusinessConnectTask;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.QuatavioWS;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class BaseGdprIntegration extends AbstractIntegration implements CustomBusinessConnectTask {

    private static final Logger LOG = Logger.getLogger(BaseGdprIntegration.class);

    private static final boolean SUCCESS = true;
    private static final boolean FAILED = false;
    /**
     * Passed as null because neither value is read from the search-results rows.
     */
    private static final String MODULE_NAME_NOT_NEEDED = null;
    private static final String VALUE_NOT_NEEDED = null;

    /**
     * Stays -1 until execute assigns the id taken from the triggering records.
     */
    protected Long gdprRecordManagerRecordId = -1L;
    protected GdprRecordManagerObject gdprRecordManagerObject;

    public static class HandleStringSearch extends BaseGdprIntegration {

        protected void handleGdprRecordManagerAction() throws Exception {
            GdprRecordManagerServiceImpl.get().handleSystemStringSearch(gdprRecordManagerObject);
        }

        protected String getGdprRecordManagerActionName() {
            return "System String Search";
        }

    }

    public static class HandleStringReplaceFromResults extends BaseGdprIntegration {

        protected void handleGdprRecordManagerAction() throws Exception {
            // The whole result list is built before any replacement runs, so one unreadable row
            // aborts the action before anything is replaced.
            List<GdprSearchResultObject> gdprSearchResultObjects = createGdprSearchResultObjects(runGdprSearchResultsQuery(gdprRecordManagerRecordId));
            GdprRecordManagerServiceImpl.get().handleSystemStringReplaceFromSearchResults(gdprRecordManagerObject, gdprSearchResultObjects);
        }

        protected String getGdprRecordManagerActionName() {
            return "System String Replace";
        }

    }

    @Override
    public boolean execute(QuatavioWS client, long userId, Record[] records) {

        long threadId = Thread.currentThread().getId();

        try {

            LOG.info("[" + threadId + "] Data Erasure Utility " + getGdprRecordManagerActionName() + " action started.");

            // Every call overwrites these instance fields, so subclasses should read them only
            // within the same execute call.
            this.client = client;
            // Order matters. The record id must be set before the criteria query, and both fields
            // must be set before handleGdprRecordManagerAction, which reads them.
            this.gdprRecordManagerRecordId = checkAndReturnRecordId(records);
            this.gdprRecordManagerObject = GdprRecordManagerObjectFactory.get().createGdprRecordManagerObject(
                    client,
                    gdprRecordManagerRecordId,
                    runGdprRecordManagerSearchCriteriaQuery(gdprRecordManagerRecordId)
            );

            handleGdprRecordManagerAction();

            return SUCCESS;
        } catch (Exception e) {
            LOG.error(e, e);
            return FAILED;
        } finally {
            LOG.info("[" + threadId + "] Data Erasure Utility " + getGdprRecordManagerActionName() + " action completed.");
        }

    }

    protected abstract void handleGdprRecordManagerAction() throws Exception;

    protected abstract String getGdprRecordManagerActionName();

    QuatavioResultSet runGdprSearchResultsQuery(Long recordId) throws Exception {
        QuatavioQuery query = createGdprSearchResultsQuery(recordId);
        return getQueryService().queryForRecords("gdprSearchResults", query);
    }

    QuatavioResultSet runGdprRecordManagerSearchCriteriaQuery(Long recordId) throws Exception {
        QuatavioQuery query = createGdprRecordManagerSearchCriteriaQuery(recordId);
        return getQueryService().queryForRecords("gdprRecordManager", query);
    }

    QuatavioQuery createGdprSearchResultsQuery(Long recordId) {

            QuatavioQuery query = createQuery(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_MODULE, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_BO, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_QUERY);
            // The record id is sent as its decimal text; a null id becomes the text "null".
            query.addFilter(new QueryFilter(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_SECTION_GENERAL, "$$RECORDID$$", String.valueOf(recordId)));
            return query;

    }

    QuatavioQuery createGdprRecordManagerSearchCriteriaQuery(Long recordId) {

            QuatavioQuery query = createQuery(GdprRecordManagerConstants.GDPR_RECORD_MANAGER_MODULE, GdprRecordManagerConstants.GDPR_RECORD_MANAGER_BO, GdprRecordManagerConstants.GDPR_RECORD_MANAGER_QUERY_SEARCH_CRITERIA);
            query.addFilter(new QueryFilter(GdprRecordManagerConstants.GDPR_RECORD_MANAGER_SECTION_GENERAL, "triRecordIdSY", String.valueOf(recordId)));
            return query;
    }

    QuatavioQuery createQuery(String moduleName, String boName, String queryName) {

        QuatavioQuery query = new QuatavioQuery();
        query.setDynamic(false);
        query.setModuleName(moduleName);
        query.setBoNames(new String[]{boName});
        query.setQueryName(queryName);

        return query;
    }

    List<GdprSearchResultObject> createGdprSearchResultObjects(QuatavioResultSet gdprSearchResultsResultSet) {

        List<GdprSearchResultObject> gdprSearchResultObjects = new ArrayList<GdprSearchResultObject>();
        try {
            // An empty result set gives an empty list, not an error.
            while (gdprSearchResultsResultSet.next()) {

                QuatavioRow row = gdprSearchResultsResultSet.getRow();
                gdprSearchResultObjects.add(GdprSearchResultObjectFactory.get().createGdprSearchResultObject(
                        MODULE_NAME_NOT_NEEDED,
                        row.getValue(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_BO_NAME, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_SECTION_GENERAL),
                        row.getValue(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_BO_FIELD_NAME, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_SECTION_GENERAL),
                        row.getValue(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_DB_TABLE, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_SECTION_GENERAL),
                        row.getValue(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_DB_FIELD, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_SECTION_GENERAL),
                        Long.valueOf(row.getValue(GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_FIELD_RECORD_ID, GdprRecordManagerConstants.GDPR_SEARCH_RESULTS_SECTION_GENERAL)),
                        VALUE_NOT_NEEDED
                ));

            }
        } catch (Exception e) {
            LOG.error("Data Erasure Utility Search Results not found.");
            // Wrapped unchecked so the method needs no throws clause; execute still catches it and
            // reports failure.
            throw new RuntimeException(e);
        }

        return gdprSearchResultObjects;

    }

}
