/*
 * Collects the output of GDPR SQL queries: a list of search-result objects, a list of metadata
 * objects and a single metadata name. The add methods are package-private and create their list on
 * first use. The public reset methods replace a list with a fresh empty one, and the getters
 * return the live list itself. A getter returns null until its list has had something added or
 * been reset, and the name stays null until applied.
 */
package com.quatavio.custom.integration.gdpr.dao;

import com.quatavio.custom.integration.gdpr.GdprSearchResultObject;
import com.quatavio.custom.integration.gdpr.metadata.GdprMetadataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for results from SQL queries within the {@code GdprRecordManagerDao} implementation.
 */
public class GdprSqlResultsContainer {
    private List<GdprSearchResultObject> gdprSearchResultObjects;
    private List<GdprMetadataObject> gdprMetadataObjects;
    private String metadataName;

    /**
     * These sentinels are all null, so the comparisons below are plain null checks; the constants
     * only give the unset state a name.
     */
    private static final List<GdprSearchResultObject> GDPR_SEARCH_RESULT_OBJECTS_NOT_DEFINED = null;
    private static final List<GdprMetadataObject> GDPR_METADATA_OBJECTS_NOT_DEFINED = null;
    private static final String METADATA_NAME_NOT_FOUND = null;

    /******************************************
     * GdprSearchResultObjects
     ******************************************/
    void addGdprSearchResultObject(GdprSearchResultObject gdprSearchResultObject) {
        // The first add creates the list through the reset method, so callers need not reset
        // before adding.
        if (gdprSearchResultObjects == GDPR_SEARCH_RESULT_OBJECTS_NOT_DEFINED) {
            resetGdprSearchResultObjects();
        }
        gdprSearchResultObjects.add(gdprSearchResultObject);
    }

    public void resetGdprSearchResultObjects() {
        // This replaces rather than clears the list, so a list already taken from the getter keeps
        // its old contents.
        gdprSearchResultObjects = new ArrayList();
    }

    public List<GdprSearchResultObject> getGdprSearchResultObjects() {
        // Returns the internal list, not a copy, so a caller's changes affect this container.
        return gdprSearchResultObjects;
    }

    /******************************************
     * GdprMetadataObject
     ******************************************/
    void addGdprMetadataObject(GdprMetadataObject gdprMetadataObject) {
        if (gdprMetadataObjects == GDPR_METADATA_OBJECTS_NOT_DEFINED) {
            // Same lazy creation as the search-result list, done inline here instead of through
            // the reset method.
            gdprMetadataObjects = new ArrayList();
        }
        gdprMetadataObjects.add(gdprMetadataObject);
    }

    public void resetGdprMetadataObjects() {
        gdprMetadataObjects = new ArrayList();
    }

    public List<GdprMetadataObject> getGdprMetadataObjects() {
        return gdprMetadataObjects;
    }

    /******************************************
     * MetadataName
     ******************************************/
    public void clearMetadataName() {
        // Sets the name back to null, the same value as one never applied.
        metadataName = METADATA_NAME_NOT_FOUND;
    }

    public void applyMetadataName(String metadataName) {
        this.metadataName = metadataName;
    }

    public String getMetadataName() {
        return metadataName;
    }
}
