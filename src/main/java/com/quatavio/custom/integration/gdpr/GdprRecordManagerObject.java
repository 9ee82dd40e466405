/*
 * Holds the inputs of one record-manager operation: a QuatavioWS client, a record id and search
 * criteria, set once and read through getters.
 */
package com.quatavio.custom.integration.gdpr;

import com.quatavio.custom.integration.gdpr.service.GdprRecordManagerSearchCriteria;
import com.quatavio.ws.QuatavioWS;

public class GdprRecordManagerObject {

    private QuatavioWS client;
    private Long recordId;
    private GdprRecordManagerSearchCriteria gdprRecordManagerSearchCriteria;

    /**
     * Stores each argument as given, with no null checks. There are no setters, so these values
     * stay fixed for the object's life.
     */
    public GdprRecordManagerObject(QuatavioWS client, Long recordId, GdprRecordManagerSearchCriteria gdprRecordManagerSearchCriteria) {
        this.client = client;
        this.recordId = recordId;
        this.gdprRecordManagerSearchCriteria = gdprRecordManagerSearchCriteria;
    }

    public QuatavioWS getClient() {
        return client;
    }

    public Long getRecordId() {
        return recordId;
    }

    public GdprRecordManagerSearchCriteria getGdprRecordManagerSearchCriteria() {
        return gdprRecordManagerSearchCriteria;
    }

}
