package com.quatavio.custom.integration.gdpr;

import com.quatavio.custom.integration.gdpr.service.GdprRecordManagerSearchCriteria;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.ws.QuatavioWS;

import org.apache.log4j.Logger;

public class GdprRecordManagerObjectFactory {

    private static final Logger LOG = Logger.getLogger(GdprRecordManagerObjectFactory.class);
    private static final GdprRecordManagerObjectFactory INSTANCE_NOT_DEFINED = null;

    static GdprRecordManagerObjectFactory instance;

    public static GdprRecordManagerObjectFactory get() {

        if (instance == INSTANCE_NOT_DEFINED) {
            instance = new GdprRecordManagerObjectFactory();
        }

        return instance;

    }

    GdprRecordManagerObject createGdprRecordManagerObject(QuatavioWS client, Long recordId, QuatavioResultSet gdprRecordMangerResultSet) {

        try {

            gdprRecordMangerResultSet.next();

            QuatavioRow row = gdprRecordMangerResultSet.getRow();

            String searchString = row.getValue("triSearchTX", "General");
            String replacementString = row.getValue("triReplaceTX", "General");
            boolean isCaseSensitive = new Boolean(row.getValue("triCaseSensitiveBL", "General"));
            boolean isContains = new Boolean(row.getValue("triContainsBL", "General"));

            GdprRecordManagerSearchCriteria gdprRecordManagerSearchCriteria = new GdprRecordManagerSearchCriteria(searchString, replacementString, isCaseSensitive, isContains);
            return new GdprRecordManagerObject(client, recordId, gdprRecordManagerSearchCriteria);

        } catch (Exception e) {
            LOG.error("Data Erasure Utility search criteria not found.");
            throw new RuntimeException(e);
        }

    }

}
