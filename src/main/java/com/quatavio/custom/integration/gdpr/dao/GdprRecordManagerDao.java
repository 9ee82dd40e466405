/*
 * Declares lookups of business object table names, field names and field lists, plus search and
 * update operations on single database fields, all returning void. As GdprMetadataImpl shows, an
 * implementation delivers its results into a GdprSqlResultsContainer it was built with. The caller
 * reads that container right after each call, so every call and its read belong together.
 */
package com.quatavio.custom.integration.gdpr.dao;

import com.quatavio.custom.integration.gdpr.metadata.GdprMetadataObject;

/**
 * Defines the access operations for metadata and search data.
 */
public interface GdprRecordManagerDao {

    /**
     * The table name for the BO id is not returned; the caller reads it from the container's
     * metadata name.
     */
    void retrieveBoDBTableName(Long boId);

    void retrieveBoDBLanguageTableName(Long boId);

    void retrieveBoDBRevisionTableName(Long boId);

    void retrieveBoDBStageTableName(Long boId);

    /**
     * atrSeq selects one field of the BO, and its name comes back through the same container slot
     * as the table names.
     */
    void retrieveBoFieldName(Long boId, Long atrSeq);

    /**
     * Each of these four lookups builds GdprMetadataObject entries for one table, tagged with the
     * module and BO names passed in; the caller reads them as the container's object list.
     */
    void retrievMetadataObjectsForBoTable(String moduleName, String boName, Long boId, String tableName);

    void retrieveMetadataObjectsForBoLanguageTable(String moduleName, String boName, Long boId, String languageTableName);

    void retrieveMetadataObjectForBoRevisionTable(String moduleName, String boName, Long boId, String revisionTableName);

    void retrieveMetadataObjectsForBoStageTable(String moduleName, String boName, Long boId, String stageTableName);

    //Update

    void processDbFieldUpdate(GdprMetadataObject metadataObject, String searchString, String replacementString);

    /**
     * The ByRecordId update variants take the replacement before the record id, with the search
     * string last, while the plain variants put the search string before the replacement, so check
     * argument order when calling.
     */
    void processDbFieldUpdateByRecordId(GdprMetadataObject metadataObject, String replacementString, Long recordId, String searchString);

    void processDbFieldUpdateIgnoreCase(GdprMetadataObject metadataObject, String searchString, String replacementString);

    void processDbFieldUpdateIgnoreCaseByRecordId(GdprMetadataObject metadataObject, String replacementString, Long recordId, String searchString);

    void processDbFieldUpdateContains(GdprMetadataObject metadataObject, String searchString, String replacementString);

    void processDbFieldUpdateContainsByRecordId(GdprMetadataObject metadataObject, String replacementString, Long recordId, String searchString);

    void processDbFieldUpdateIgnoreCaseContains(GdprMetadataObject metadataObject, String searchString, String replacementString);

    void processDbFieldUpdateIgnoreCaseContainsByRecordId(GdprMetadataObject metadataObject, String replacementString, Long recordId, String searchString);

    //Search

    void retrieveResultForDbFieldSearch(GdprMetadataObject metadataObject, String searchString);

    void retrieveResultForDbFieldSearchIgnoreCase(GdprMetadataObject metadataObject, String searchString);

    void retrieveResultForDbFieldSearchContains(GdprMetadataObject metadataObject, String searchString);

    /**
     * Among the searches, only the Contains forms have a ByRecordId variant, and there the record
     * id comes before the search string.
     */
    void retrieveResultForDbFieldSearchContainsByRecordId(GdprMetadataObject metadataObject, Long recordId, String searchString);

    void retrieveResultForDbFieldSearchIgnoreCaseContains(GdprMetadataObject metadataObject, String searchString);

    void retrieveResultForDbFieldSearchIgnoreCaseContainsByRecordId(GdprMetadataObject metadataObject, Long recordId, String searchString);
}
