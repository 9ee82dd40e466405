package com.quatavio.custom.integration.gdpr.dao;

import com.quatavio.custom.integration.gdpr.metadata.GdprMetadataObject;

/**
 * Defines the access operations for metadata and search data.
 */
public interface GdprRecordManagerDao {

    void retrieveBoDBTableName(Long boId);

    void retrieveBoDBLanguageTableName(Long boId);

    void retrieveBoDBRevisionTableName(Long boId);

    void retrieveBoDBStageTableName(Long boId);

    void retrieveBoFieldName(Long boId, Long atrSeq);

    void retrievMetadataObjectsForBoTable(String moduleName, String boName, Long boId, String tableName);

    void retrieveMetadataObjectsForBoLanguageTable(String moduleName, String boName, Long boId, String languageTableName);

    void retrieveMetadataObjectForBoRevisionTable(String moduleName, String boName, Long boId, String revisionTableName);

    void retrieveMetadataObjectsForBoStageTable(String moduleName, String boName, Long boId, String stageTableName);

    //Update

    void processDbFieldUpdate(GdprMetadataObject metadataObject, String boId, String searchString);

    void processDbFieldUpdateByRecordId(GdprMetadataObject metadataObject, String searchString, Long recordId, String replacementString);

    void processDbFieldUpdateIgnoreCase(GdprMetadataObject metadataObject, String boId, String searchString);

    void processDbFieldUpdateIgnoreCaseByRecordId(GdprMetadataObject metadataObject, String searchString, Long recordId, String replacementString);

    void processDbFieldUpdateContains(GdprMetadataObject metadataObject, String boId, String searchString);

    void processDbFieldUpdateContainsByRecordId(GdprMetadataObject metadataObject, String searchString, Long recordId, String replacementString);

    void processDbFieldUpdateIgnoreCaseContains(GdprMetadataObject metadataObject, String boId, String searchString);

    void processDbFieldUpdateIgnoreCaseContainsByRecordId(GdprMetadataObject metadataObject, String searchString, Long recordId, String replacementString);

    //Search

    void retrieveResultForDbFieldSearch(GdprMetadataObject metadataObject, String searchString);

    void retrieveResultForDbFieldSearchIgnoreCase(GdprMetadataObject metadataObject, String searchString);

    void retrieveResultForDbFieldSearchContains(GdprMetadataObject metadataObject, String searchString);

    void retrieveResultForDbFieldSearchContainsByRecordId(GdprMetadataObject metadataObject, Long recordId, String searchString);

    void retrieveResultForDbFieldSearchIgnoreCaseContains(GdprMetadataObject metadataObject, String searchString);

    void retrieveResultForDbFieldSearchIgnoreCaseContainsByRecordId(GdprMetadataObject metadataObject, Long recordId, String searchString);
}
