/*
 * Answers metadata questions by two routes. Module and BO lists come straight from the QuatavioWS
 * client passed in. Table names, field names and field lists come from a GdprRecordManagerDaoImpl,
 * whose void retrieve calls fill a GdprSqlResultsContainer that this class then reads. The DAO and
 * container are created once per instance through package-visible factory methods, and the DAO
 * gets the same container this class reads. The IBS_SPEC definitions are built in memory with no
 * database call.
 */
package com.quatavio.custom.integration.gdpr.metadata;

import com.quatavio.custom.integration.gdpr.dao.GdprRecordManagerDaoImpl;
import com.quatavio.custom.integration.gdpr.dao.GdprSqlResultsContainer;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.BaseObjectType;
import com.quatavio.ws.dto.Module;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.ModuleDoesNotExistException;

import java.util.ArrayList;
import java.util.List;

/**
 * Supports metadata operations:
 * - Workspace (Module) collection
 * - BO collection for a given module
 * - DB Table name, DB Language Table name, DB Stage Table name and DB Revision Table name for a given BO
 * - DB Field name for a given BO Field
 * - BO Field collection for a given BO DB Table
 * - Hard-coded BO Field collection for the BO IBS_SPEC
 */
public class GdprMetadataImpl implements GdprMetadata {

    GdprSqlResultsContainer GDPR_SQL_RESULTS_CONTAINER_NOT_NEEDED = null;
    /**
     * Field initializers run in declaration order, so the container exists before it is handed to
     * the DAO factory below. Any override of either factory runs before a subclass's own fields
     * are set.
     */
    private GdprSqlResultsContainer gdprSqlResultsContainer = createGdprSqlResultsContainer();
    private GdprRecordManagerDaoImpl gdprRecordManagerDaoImpl = creatGdprRecordManagerDaoImpl(gdprSqlResultsContainer);

    //Module Interrogation

    @Override
    public Module[] getModules(QuatavioWS client) throws Exception {
        // Direct pass-through; whatever the client throws propagates unchanged.
        return client.getModules();
    }

    @Override
    public BaseObjectType[] getBosForModule(QuatavioWS client, Integer moduleId) throws ModuleDoesNotExistException, InvalidArgumentException, Exception {
        return client.getObjectTypeListByModuleId(moduleId, false);
    }

    //DB Interrogation
    @Override
    public String getBoDBTableName(Long boId) {
        gdprRecordManagerDaoImpl.retrieveBoDBTableName(boId);
        // The DAO call returns nothing, and the name is read from the shared container straight
        // after it. Every DB method here uses this same call-then-read pattern.
        return gdprSqlResultsContainer.getMetadataName();
    }

    @Override
    public String getBoDBLanguageTableName(Long boId) {
        gdprRecordManagerDaoImpl.retrieveBoDBLanguageTableName(boId);
        return gdprSqlResultsContainer.getMetadataName();
    }

    @Override
    public String getBoDBRevisionTableName(Long boId) {
        gdprRecordManagerDaoImpl.retrieveBoDBRevisionTableName(boId);
        return gdprSqlResultsContainer.getMetadataName();
    }

    @Override
    public String getBoDBStageTableName(Long boId) {
        gdprRecordManagerDaoImpl.retrieveBoDBStageTableName(boId);
        return gdprSqlResultsContainer.getMetadataName();
    }

    @Override
    public String getBoFieldName(Long boId, Long atrSeq) {
        gdprRecordManagerDaoImpl.retrieveBoFieldName(boId, atrSeq);
        return gdprSqlResultsContainer.getMetadataName();
    }

    @Override
    public List<GdprMetadataObject> getMetadataObjectsForBoTable(String moduleName, String boName, Long boId, String tableName) {
        gdprRecordManagerDaoImpl.retrievMetadataObjectsForBoTable(moduleName, boName, boId, tableName);
        return gdprSqlResultsContainer.getGdprMetadataObjects();
    }

    @Override
    public List<GdprMetadataObject> getMetadataObjectsForBoLanguageTable(String moduleName, String boName, Long boId, String languageTableName) {
        gdprRecordManagerDaoImpl.retrieveMetadataObjectsForBoLanguageTable(moduleName, boName, boId, languageTableName);
        // The container's list gets two entries appended to it, so it must be modifiable. Each of
        // these entries uses the same text as BO field and DB column, so N queried fields yield
        // N+2 entries ending with SPEC_NAME and SYS_PATH.
        List<GdprMetadataObject> gdprMetadataObjects = gdprSqlResultsContainer.getGdprMetadataObjects();
        //Add the Name/Direct DB Field definitions
        gdprMetadataObjects.add(createGdprMetadataObject(moduleName, boName, "SPEC_NAME", languageTableName, "SPEC_NAME"));
        gdprMetadataObjects.add(createGdprMetadataObject(moduleName, boName, "SYS_PATH", languageTableName, "SYS_PATH"));
        return gdprMetadataObjects;
    }

    /**
     * Package-visible factory used only for the two appended language-table entries, so a subclass
     * or test can supply its own objects.
     */
    GdprMetadataObject createGdprMetadataObject(String moduleName, String boName, String boFieldName, String dbTableName, String dbFieldName) {
        return new GdprMetadataObject(moduleName, boName, boFieldName, dbTableName, dbFieldName);
    }

    @Override
    public List<GdprMetadataObject> getMetadataObjectsForBoRevisionTable(String moduleName, String boName, Long boId, String revisionTableName) {
        gdprRecordManagerDaoImpl.retrieveMetadataObjectForBoRevisionTable(moduleName, boName, boId, revisionTableName);
        return gdprSqlResultsContainer.getGdprMetadataObjects();
    }

    @Override
    public List<GdprMetadataObject> getMetadataObjectsForBoStageTable(String moduleName, String boName, Long boId, String stageTableName) {
        gdprRecordManagerDaoImpl.retrieveMetadataObjectsForBoStageTable(moduleName, boName, boId, stageTableName);
        return gdprSqlResultsContainer.getGdprMetadataObjects();
    }

    // Hard-coded definitions for the IBS_SPEC tables

    @Override
    public List<GdprMetadataObject> getMetadataObjectsForIBSSpecTables() {
        // A new list on each call. The IBS_SPEC rows use IBS_SPEC as module, BO and table name.
        // Each notes table uses its own table name in those three positions, with NOTE_VALUE as
        // both field and column.
        List<GdprMetadataObject> gdprMetadataObjects = new ArrayList();
        gdprMetadataObjects.add(new GdprMetadataObject("IBS_SPEC", "IBS_SPEC", "SPEC_NAME", "IBS_SPEC", "SPEC_NAME"));
        gdprMetadataObjects.add(new GdprMetadataObject("IBS_SPEC", "IBS_SPEC", "OBJECT_PATH", "IBS_SPEC", "OBJECT_PATH"));
        gdprMetadataObjects.add(new GdprMetadataObject("IBS_SPEC_VALUE_NOTES", "IBS_SPEC_VALUE_NOTES", "NOTE_VALUE", "IBS_SPEC_VALUE_NOTES", "NOTE_VALUE"));
        gdprMetadataObjects.add(new GdprMetadataObject("L_IBS_SPEC_VALUE_NOTES", "L_IBS_SPEC_VALUE_NOTES", "NOTE_VALUE", "L_IBS_SPEC_VALUE_NOTES", "NOTE_VALUE"));
        return gdprMetadataObjects;
    }

    //Injection methods

    GdprSqlResultsContainer createGdprSqlResultsContainer() {
        return new GdprSqlResultsContainer();
    }

    /**
     * Receives the container created just before it. An override must pass that same container on,
     * since every DB method reads its results from it.
     */
    GdprRecordManagerDaoImpl creatGdprRecordManagerDaoImpl(GdprSqlResultsContainer gdprSqlResultsContainer) {
        return new GdprRecordManagerDaoImpl(gdprSqlResultsContainer);
    }
}
