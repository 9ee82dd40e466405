package com.quatavio.custom.integration.gdpr.metadata;

import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.BaseObjectType;
import com.quatavio.ws.dto.Module;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.ModuleDoesNotExistException;

import java.util.List;

/**
 * Defines interface to retrieve metadata.
 * Items of interest are:
 * - Workspace (Module) collection
 * - BO collection for a given module
 * - DB Table name, DB Language Table name, DB Stage Table name and DB Revision Table name for a given BO
 * - DB Field name for a given BO Field
 * - BO Field collection for a given BO DB Table
 * - Hard-coded BO Field collection for the BO IBS_SPEC
 */
public interface GdprMetadata {

    //Module Interrogation
    Module[] getModules(QuatavioWS client) throws Exception;

    BaseObjectType[] getBosForModule(QuatavioWS client, Integer moduleId) throws ModuleDoesNotExistException, InvalidArgumentException, Exception;

    //DB Interrogation
    String getBoDBTableName(Long boId);

    String getBoDBLanguageTableName(Long boId);

    String getBoDBRevisionTableName(Long boId);

    String getBoDBStageTableName(Long boId);

    String getBoFieldName(Long boId, Long atrSeq);

    List<GdprMetadataObject> getMetadataObjectsForBoTable(String moduleName, String boName, Long boId, String tableName);

    List<GdprMetadataObject> getMetadataObjectsForBoLanguageTable(String moduleName, String boName, Long boId, String languageTableName);

    List<GdprMetadataObject> getMetadataObjectsForBoRevisionTable(String moduleName, String boName, Long boId, String revisionTableName);

    List<GdprMetadataObject> getMetadataObjectsForBoStageTable(String moduleName, String boName, Long boId, String stageTableName);

    //IBS_SPEC
    List<GdprMetadataObject> getMetadataObjectsForIBSSpecTables();
}
