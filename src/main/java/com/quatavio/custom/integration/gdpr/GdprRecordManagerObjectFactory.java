/*
 * Builds a GdprRecordManagerObject from a query result, reading the search string, replacement
 * string and the case-sensitive and contains flags from the General section of one row. These four
 * values are bundled into search criteria, which are paired with the caller's client and record
 * id. One shared factory is handed out by get(), which creates it on its first call.
 */
package com.quatavio.custom.integration.gdpr;

import com.quatavio.custom.integration.gdpr.constants.GdprRecordManagerConstants;
import com.quatavio.custom.integration.gdpr.service.GdprRecordManagerSearchCriteria;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.ws.QuatavioWS;

import org.apache.log4j.Logger;

public class GdprRecordManagerObjectFactory {

    private static final Logger LOG = Logger.getLogger(GdprRecordManagerObjectFactory.class);
    /**
     * A null constant that get() compares against to tell whether the shared factory has been
     * created yet.
     */
    private static final GdprRecordManagerObjectFactory INSTANCE_NOT_DEFINED = null;

    /**
     * Package-visible, so other code in the package can set or replace the factory that get()
     * returns.
     */
    static GdprRecordManagerObjectFactory instance;

    public static GdprRecordManagerObjectFactory get() {

        // Only the first call finds null and constructs the factory; later calls return the same
        // object.
        if (instance == INSTANCE_NOT_DEFINED) {
            instance = new GdprRecordManagerObjectFactory();
        }

        return instance;

    }

    GdprRecordManagerObject createGdprRecordManagerObject(QuatavioWS client, Long recordId, QuatavioResultSet gdprRecordMangerResultSet) {

        try {

            // The returned boolean is not checked, so the values below come from whatever row the
            // cursor lands on after one advance.
            gdprRecordMangerResultSet.next();

            QuatavioRow row = gdprRecordMangerResultSet.getRow();

            String searchString = row.getValue(GdprRecordManagerConstants.GDPR_RECORD_MANAGER_FIELD_SEARCH_STRING, GdprRecordManagerConstants.GDPR_RECORD_MANAGER_SECTION_GENERAL);
            String replacementString = row.getValue(GdprRecordManagerConstants.GDPR_RECORD_MANAGER_FIELD_REPLACEMENT_STRING, GdprRecordManagerConstants.GDPR_RECORD_MANAGER_SECTION_GENERAL);
            // new Boolean(String) gives true only for "true" in any letter case; null, "yes" or
            // "1" give false.
            boolean isCaseSensitive = new Boolean(row.getValue(GdprRecordManagerConstants.GDPR_RECORD_MANAGER_FIELD_CASE_SENSITIVE_BOOL, GdprRecordManagerConstants.GDPR_RECORD_MANAGER_SECTION_GENERAL));
            boolean isContains = new Boolean(row.getValue(GdprRecordManagerConstants.GDPR_RECORD_MANAGER_FIELD_CONTAINS_BOOL, GdprRecordManagerConstants.GDPR_RECORD_MANAGER_SECTION_GENERAL));

            GdprRecordManagerSearchCriteria gdprRecordManagerSearchCriteria = new GdprRecordManagerSearchCriteria(searchString, replacementString, isCaseSensitive, isContains);
            return new GdprRecordManagerObject(client, recordId, gdprRecordManagerSearchCriteria);

        } catch (Exception e) {
            LOG.error("Data Erasure Utility search criteria not found.");
            throw new RuntimeException(e);
        }

    }

}
