/*
 * Searches business-object tables for string values and overwrites them, for a data erasure
 * utility, using Spring JdbcTemplate. Metadata queries first find a BO's main, language, revision
 * or stage table name and its varchar columns, and turn those columns into GdprMetadataObject
 * entries. Search methods then query one table column per metadata object, and update methods
 * rewrite the matching values. Row callback handlers push every result into the shared
 * GdprSqlResultsContainer, so callers read results from the container rather than from return
 * values. Note tables are handled apart: their values are read as bytes, filtered in Java and
 * written back as a BLOB keyed by SPEC_ID and ATR_SEQ, and contains-style updates first run a
 * search into the freshly reset container and then rewrite each found row by its record id.
 */
package com.quatavio.custom.integration.gdpr.dao;

import com.quatavio.custom.integration.gdpr.GdprSearchResultObject;
import com.quatavio.custom.integration.gdpr.GdprSearchResultObjectFactory;
import com.quatavio.custom.integration.gdpr.constants.GdprRecordManagerConstants;
import com.quatavio.custom.integration.gdpr.metadata.GdprMetadataObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;

public class GdprRecordManagerDaoImpl implements GdprRecordManagerDao
{
    private static final Logger    LOG                                                                 = Logger.getLogger(GdprRecordManagerDaoImpl.class);
    /**
     * Placeholders that handleSqlTokenReplacement splices into the SQL templates below, since JDBC
     * can bind values but not table or column names.
     */
    private static final String    TABLE_NAME_TOKEN                                                    = "{TABLE_NAME_TOKEN}";
    private static final String    FIELD_NAME_TOKEN                                                    = "{FIELD_NAME_TOKEN}";
    /**
     * Appended as literal text into the field-map queries, so only OBJECT_FIELD_MAP rows whose
     * COLUMN_TYPE equals this value become searchable columns.
     */
    private static final String    VARCHAR_TYPE                                                        = "1";
    /**
     * Column positions in the search queries: SPEC_ID first, the field or NOTE_VALUE second, and
     * ATR_SEQ third, which only the note queries select.
     */
    private static final int       RECORD_ID_RESULT_INDEX                                              = 1;
    private static final int       FIELD_NAME_RESULT_INDEX                                             = 2;
    private static final int       ATR_SEQ_RESULT_INDEX                                                = 3;
    /**
     * Column positions in the metadata queries; the single-column name lookups read position 1,
     * and the field-map queries put the column name at position 2.
     */
    private static final int       ATR_NAME_METADATA_INDEX                                             = 1;
    private static final int       COLUMN_METADATA_INDEX                                               = 2;
    /**
     * The table-name lookups return one column and are consumed by
     * RetrieveMetadataNameRowCallbackHandler; each binds the BO id, and SELECT_BO_FIELD_NAME_SQL
     * also binds ATR_SEQ.
     */
    static final String            SELECT_BO_TABLE_SQL                                                 = "select TABLE_NAME from OBJECT_MAP_HDR where BO_ID = ?";
    /**
     * Chooses both the SQL template and the Java-side match rule; the CONTAINS kinds wrap the
     * search string in % wildcards and are updated row by row, while the EQUALS kinds update in a
     * single statement.
     */
    enum SearchType{
        EQUALS,
        EQUALS_IGNORE_CASE,
        CONTAINS,
        CONTAINS_IGNORE_CASE
    }
    /**
     * Lists the attribute name and column name of each varchar field of a BO, binding only the BO
     * id.
     */
    static final String            SELECT_BO_FIELD_NAMES_SQL                                           = new StringBuilder("select ATR_NAME, COLUMN_NAME from OBJECT_FIELD_MAP where BO_ID = ? and COLUMN_TYPE =").append(VARCHAR_TYPE).toString();
    static final String            SELECT_BO_LANGUAGE_TABLE_SQL                                        = "select LANGUAGE_TABLE_NAME from OBJECT_MAP_HDR where BO_ID = ?";
    /**
     * The second parameter is the language table name, so rows come back only when the BO header
     * names that table as its language table and the field has a LANGUAGE_COLUMN.
     */
    static final String            SELECT_BO_FIELD_LANGUAGE_FIELD_NAMES_SQL                            = new StringBuilder("select ATR_NAME, LANGUAGE_COLUMN from OBJECT_FIELD_MAP where LANGUAGE_COLUMN is not null and BO_ID = ? and COLUMN_TYPE =").append(VARCHAR_TYPE).append(" and BO_ID in (select BO_ID from OBJECT_MAP_HDR where LANGUAGE_TABLE_NAME = ?)").toString();
    static final String            SELECT_BO_REVISION_TABLE_SQL                                        = "select SNAPSHOT_TABLE_NAME from OBJECT_MAP_HDR where BO_ID = ?";
    /**
     * Works like the language query, but the second parameter must match the BO header's
     * SNAPSHOT_TABLE_NAME, and the main COLUMN_NAME is returned.
     */
    static final String            SELECT_BO_FIELD_REVISION_FIELD_NAMES_SQL                            = new StringBuilder("select ATR_NAME, COLUMN_NAME from OBJECT_FIELD_MAP where BO_ID = ? and COLUMN_TYPE =").append(VARCHAR_TYPE).append(" and BO_ID in (select BO_ID from OBJECT_MAP_HDR where SNAPSHOT_TABLE_NAME = ?)").toString();
    static final String            SELECT_BO_STAGE_TABLE_SQL                                           = "select NAME from IBS_SPEC_TYPE_STAGE where SPEC_TEMPLATE_ID = ?";
    /**
     * Both parameters receive the same BO id, the second compared with SPEC_TEMPLATE_ID, which
     * keeps only fields flagged as stage table fields in the value metadata.
     */
    static final String            SELECT_BO_FIELD_STAGE_FIELD_NAMES_SQL                               = new StringBuilder("select ATR_NAME, COLUMN_NAME from OBJECT_FIELD_MAP where BO_ID = ? and COLUMN_TYPE =").append(VARCHAR_TYPE).append(" and ATR_SEQ in (select ATR_SEQ from IBS_SPEC_VALUE_META_DATA where SPEC_TEMPLATE_ID = ? and STAGE_TABLE_FIELD = 1)").toString();
    static final String            SELECT_BO_FIELD_NAME_SQL                                            = "select ATR_NAME from OBJECT_FIELD_MAP where BO_ID = ? and ATR_SEQ = ?";

    /**
     * Whole-value replacement: sets the column to the first parameter wherever it equals the
     * second; used for the EQUALS search type.
     */
    static final String            UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_SQL                          = new StringBuilder("update ").append(TABLE_NAME_TOKEN).append(" set ").append(FIELD_NAME_TOKEN).append(" = ? where ").append(FIELD_NAME_TOKEN).append(" = ?").toString();
    /**
     * Adds the record id as a third parameter to narrow the update to one SPEC_ID.
     */
    static final String            UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_BY_RECORD_ID_SQL             = new StringBuilder(UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_SQL).append(" and SPEC_ID = ?").toString();
    static final String            UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_IGNORE_CASE_SQL              = new StringBuilder("update ").append(TABLE_NAME_TOKEN).append(" set ").append(FIELD_NAME_TOKEN).append(" = ? where UPPER(").append(FIELD_NAME_TOKEN).append(") = UPPER(?)").toString();
    static final String            UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_IGNORE_CASE_BY_RECORD_ID_SQL = new StringBuilder(UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_IGNORE_CASE_SQL).append(" and SPEC_ID = ?").toString();
    /**
     * Contains updates always carry a SPEC_ID because they run once per row found by an earlier
     * search, with the fully rewritten value as first parameter and the %-wrapped search string as
     * second.
     */
    static final String            UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_CONTAINS_BY_RECORD_ID_SQL    = new StringBuilder("update ").append(TABLE_NAME_TOKEN).append(" set ").append(FIELD_NAME_TOKEN).append(" = ? where ").append(FIELD_NAME_TOKEN).append(" like ?").append(" and SPEC_ID = ?").toString();
    static final String            UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_IGNORE_CASE_CONTAINS_BY_RECORD_ID_SQL    = new StringBuilder("update ").append(TABLE_NAME_TOKEN).append(" set ").append(FIELD_NAME_TOKEN).append(" = ? where UPPER(").append(FIELD_NAME_TOKEN).append(") like UPPER(?)").append(" and SPEC_ID = ?").toString();

    /**
     * Search templates select the record id and the current value; the LIKE forms expect the
     * parameter already wrapped in % by formatSearchStringForSqlParameter.
     */
    static final String            SELECT_SYSTEM_SEARCH_SQL                                            = new StringBuilder("select SPEC_ID, ").append(FIELD_NAME_TOKEN).append(" from ").append(TABLE_NAME_TOKEN).append(" where ").append(FIELD_NAME_TOKEN).append(" = ?").toString();
    static final String            SELECT_SYSTEM_SEARCH_IGNORE_CASE_SQL                                = new StringBuilder("select SPEC_ID, ").append(FIELD_NAME_TOKEN).append(" from ").append(TABLE_NAME_TOKEN).append(" where UPPER(").append(FIELD_NAME_TOKEN).append(") = UPPER(?)").toString();
    static final String            SELECT_SYSTEM_SEARCH_CONTAINS_SQL                                   = new StringBuilder("select SPEC_ID, ").append(FIELD_NAME_TOKEN).append(" from ").append(TABLE_NAME_TOKEN).append(" where ").append(FIELD_NAME_TOKEN).append(" like ?").toString();
    /**
     * The record id is bound after the search pattern, matching the order built by
     * handleSearchByRecordIdSqlParameters.
     */
    static final String            SELECT_SYSTEM_SEARCH_CONTAINS_BY_RECORD_ID_SQL                      = new StringBuilder(SELECT_SYSTEM_SEARCH_CONTAINS_SQL).append(" and SPEC_ID =?").toString();
    static final String            SELECT_SYSTEM_SEARCH_IGNORE_CASE_CONTAINS_SQL                       = new StringBuilder("select SPEC_ID, ").append(FIELD_NAME_TOKEN).append(" from ").append(TABLE_NAME_TOKEN).append(" where UPPER(").append(FIELD_NAME_TOKEN).append(") like UPPER(?)").toString();
    static final String            SELECT_SYSTEM_SEARCH_IGNORE_CASE_CONTAINS_BY_RECORD_ID_SQL          = new StringBuilder(SELECT_SYSTEM_SEARCH_IGNORE_CASE_CONTAINS_SQL).append(" and SPEC_ID =?").toString();

    /**
     * Note queries carry no value filter: every row, or every row of one SPEC_ID, is read and then
     * matched in Java after its NOTE_VALUE bytes are decoded.
     */
    static final String            SELECT_NOTE_FIELD_SQL                                               = new StringBuilder("select SPEC_ID, NOTE_VALUE, ATR_SEQ from ").append(TABLE_NAME_TOKEN).toString();
    static final String            SELECT_NOTE_FIELD_BY_RECORD_ID_SQL                                  = new StringBuilder("select SPEC_ID, NOTE_VALUE, ATR_SEQ from ").append(TABLE_NAME_TOKEN).append(" where SPEC_ID = ?").toString();
    /**
     * Note rows are keyed by SPEC_ID plus ATR_SEQ, so the update binds the new value as a BLOB,
     * then the record id, then the attribute sequence.
     */
    static final String            UPDATE_NOTE_TABLE_FOR_SEARCH_REPLACEMENT_BY_RECORD_ID_SQL           = new StringBuilder("update ").append(TABLE_NAME_TOKEN).append(" set ").append(FIELD_NAME_TOKEN).append(" = ?").append(" where SPEC_ID = ? and ATR_SEQ = ?").toString();

    static final String            SELECT_LANGUAGE_NOTE_FIELD_SQL                                      = "select SPEC_ID, NOTE_VALUE, ATR_SEQ from L_IBS_SPEC_VALUE_NOTES";
    static final String            SELECT_LANGUAGE_NOTE_FIELD_BY_RECORD_ID_SQL                         = new StringBuilder("select SPEC_ID, NOTE_VALUE, ATR_SEQ from L_IBS_SPEC_VALUE_NOTES").append(" where SPEC_ID = ?").toString();
    static final String            UPDATE_NOTE_FIELD_BY_RECORD_ID_SQL                                  = "update IBS_SPEC_VALUE_NOTES set NOTE_VALUE = ? where SPEC_ID = ?";
    static final String            UPDATE_LANGUAGE_NOTE_FIELD_BY_RECORD_ID_SQL                         = "update IBS_SPEC_VALUE_NOTES set NOTE_VALUE = ? where SPEC_ID = ?";

    /**
     * Null sentinels that code compares against with == to detect absent results.
     */
    public static final List<GdprSearchResultObject> SEARCH_RESULT_OBJECTS_NOT_FOUND             = null;
    public static final GdprSearchResultObject       SEARCH_RESULT_OBJECT_NOT_FOUND              = null;

    /**
     * Null sentinels compared by reference: a null params array selects the parameterless query
     * form, and a null record id selects the statement without a SPEC_ID clause.
     */
    private static final Object[] SQL_PARAMS_NOT_NEEDED                                         = null;
    private static final Long RECORD_ID_NOT_NEEDED                                              = null;
    /**
     * Named booleans for the isNoteField argument of isSearchStringMatch and for the return value
     * of executeGdprSearchSql.
     */
    private static final boolean NOTE_FIELD                                                     = true;
    private static final boolean NOT_NOTE_FIELD                                                 = false;
    private static final boolean SUCCESS                                                        = true;
    private static final boolean FAILED                                                         = false;

    /**
     * Taken from GdprDbUtils at construction and used for every query and update.
     */
    private JdbcTemplate           database;
    /**
     * Shared output of this DAO: row handlers clear or reset parts of it and then add to it, and
     * the update paths read back the search results collected in it.
     */
    private GdprSqlResultsContainer gdprSqlResultsContainer;

    /**
     * The caller supplies the container and reads results from it after each call; the
     * JdbcTemplate comes from GdprDbUtils.get().
     */
    public GdprRecordManagerDaoImpl(GdprSqlResultsContainer gdprSqlResultsContainer)
    {
        this.gdprSqlResultsContainer = gdprSqlResultsContainer;
        database = GdprDbUtils.get().getDatabase();
    }

    /**
     * Stores the BO's main table name in the container; each lookup clears the previous name
     * first, so with no matching row the container keeps the cleared state.
     */
    @Override
    public void retrieveBoDBTableName(Long boId)
    {
        handleRetrieveMetadata(SELECT_BO_TABLE_SQL, new Object[] { boId });
    }

    @Override
    public void retrieveBoDBLanguageTableName(Long boId)
    {
        handleRetrieveMetadata(SELECT_BO_LANGUAGE_TABLE_SQL, new Object[] { boId });
    }

    @Override
    public void retrieveBoDBRevisionTableName(Long boId)
    {
        handleRetrieveMetadata(SELECT_BO_REVISION_TABLE_SQL, new Object[] { boId });
    }

    @Override
    public void retrieveBoDBStageTableName(Long boId)
    {
        handleRetrieveMetadata(SELECT_BO_STAGE_TABLE_SQL, new Object[] { boId });
    }

    /**
     * Puts the attribute name for one ATR_SEQ of a BO into the container's metadata name, the same
     * slot the table-name lookups use, so callers must read it before the next lookup.
     */
    @Override
    public void retrieveBoFieldName(Long boId, Long atrSeq)
    {
        handleRetrieveMetadata(SELECT_BO_FIELD_NAME_SQL, new Object[] { boId, atrSeq });
    }

    /**
     * Replaces the container's metadata objects with one per varchar field of the BO, each tied to
     * the given table name.
     */
    @Override
    public void retrievMetadataObjectsForBoTable(String moduleName, String boName, Long boId, String tableName)
    {
        handleRetrieveMetadataObjects(moduleName, boName, tableName, SELECT_BO_FIELD_NAMES_SQL, new Object[] { boId });
    }

    @Override
    public void retrieveMetadataObjectsForBoLanguageTable(String moduleName, String boName, Long boId, String languageTableName)
    {
        // The language table name serves both as the table for the new metadata objects and as the
        // second query parameter that checks it against the BO header.
        handleRetrieveMetadataObjects(moduleName, boName, languageTableName, SELECT_BO_FIELD_LANGUAGE_FIELD_NAMES_SQL, new Object[] { boId, languageTableName });
    }

    @Override
    public void retrieveMetadataObjectForBoRevisionTable(String moduleName, String boName, Long boId, String revisionTableName)
    {
        handleRetrieveMetadataObjects(moduleName, boName, revisionTableName, SELECT_BO_FIELD_REVISION_FIELD_NAMES_SQL, new Object[] { boId, revisionTableName });
    }

    @Override
    public void retrieveMetadataObjectsForBoStageTable(String moduleName, String boName, Long boId, String stageTableName)
    {
        // The BO id is bound twice because the stage query compares it with both BO_ID and
        // SPEC_TEMPLATE_ID.
        handleRetrieveMetadataObjects(moduleName, boName, stageTableName, SELECT_BO_FIELD_STAGE_FIELD_NAMES_SQL, new Object[] { boId, boId });
    }

    /**
     * Exact-match replacement over the whole column: note tables go through the read, filter and
     * BLOB rewrite path, and other tables through a single UPDATE.
     */
    @Override
    public void processDbFieldUpdate(GdprMetadataObject gdprMetadataObject, String searchString, String replaceString)
    {
        if(isNoteTable(gdprMetadataObject)){
            handleNoteTableUpdate(gdprMetadataObject, searchString, replaceString, RECORD_ID_NOT_NEEDED, SearchType.EQUALS);
        } else {
            handleBoFieldTableUpdate(gdprMetadataObject, UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_SQL, searchString, replaceString, RECORD_ID_NOT_NEEDED,SearchType.EQUALS);
        }
    }

    /**
     * Same as processDbFieldUpdate but limited to one SPEC_ID; the parameter order puts
     * replaceString before recordId and searchString.
     */
    @Override
    public void processDbFieldUpdateByRecordId(GdprMetadataObject gdprMetadataObject, String replaceString, Long recordId, String searchString)
    {
        if(isNoteTable(gdprMetadataObject)){
            handleNoteTableUpdate(gdprMetadataObject, searchString, replaceString, recordId,SearchType.EQUALS);
        } else {
            handleBoFieldTableUpdate(gdprMetadataObject, UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_BY_RECORD_ID_SQL, searchString, replaceString, recordId,SearchType.EQUALS);
        }
    }

    @Override
    public void processDbFieldUpdateIgnoreCase(GdprMetadataObject gdprMetadataObject, String searchString, String replaceString) {
        if(isNoteTable(gdprMetadataObject)){
            handleNoteTableUpdate(gdprMetadataObject, searchString, replaceString, RECORD_ID_NOT_NEEDED, SearchType.EQUALS_IGNORE_CASE);
        } else {
            handleBoFieldTableUpdate(gdprMetadataObject, UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_IGNORE_CASE_SQL, searchString, replaceString, RECORD_ID_NOT_NEEDED,SearchType.EQUALS_IGNORE_CASE);
        }
    }

    @Override
    public void processDbFieldUpdateIgnoreCaseByRecordId(GdprMetadataObject gdprMetadataObject, String replaceString, Long recordId, String searchString) {
        if(isNoteTable(gdprMetadataObject)){
            handleNoteTableUpdate(gdprMetadataObject, searchString, replaceString, recordId,SearchType.EQUALS_IGNORE_CASE);
        } else {
            handleBoFieldTableUpdate(gdprMetadataObject, UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_IGNORE_CASE_BY_RECORD_ID_SQL, searchString, replaceString, recordId, SearchType.EQUALS_IGNORE_CASE);
        }
    }

    /**
     * Uses the by-record-id update template even without a record id, because the contains path
     * first searches the whole column and then updates each found row by its own SPEC_ID.
     */
    @Override
    public void processDbFieldUpdateContains(GdprMetadataObject gdprMetadataObject, String searchString, String replaceString) {
        if(isNoteTable(gdprMetadataObject)){
            handleNoteTableUpdate(gdprMetadataObject, searchString, replaceString, RECORD_ID_NOT_NEEDED, SearchType.CONTAINS);
        } else {
            handleBoFieldTableUpdate(gdprMetadataObject, UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_CONTAINS_BY_RECORD_ID_SQL, searchString, replaceString, RECORD_ID_NOT_NEEDED,SearchType.CONTAINS);
        }
    }

    @Override
    public void processDbFieldUpdateContainsByRecordId(GdprMetadataObject gdprMetadataObject, String replaceString, Long recordId, String searchString) {
        if(isNoteTable(gdprMetadataObject)){
            handleNoteTableUpdate(gdprMetadataObject, searchString, replaceString, recordId, SearchType.CONTAINS);
        } else {
            handleBoFieldTableUpdate(gdprMetadataObject, UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_CONTAINS_BY_RECORD_ID_SQL, searchString, replaceString, recordId, SearchType.CONTAINS);
        }
    }

    /**
     * Case-insensitive form of processDbFieldUpdateContains; the new value keeps the original case
     * of the untouched text, as built by handleReplaceForCaseInsensitiveContains.
     */
    @Override
    public void processDbFieldUpdateIgnoreCaseContains(GdprMetadataObject gdprMetadataObject, String searchString, String replaceString) {
        if(isNoteTable(gdprMetadataObject)){
            handleNoteTableUpdate(gdprMetadataObject, searchString, replaceString, RECORD_ID_NOT_NEEDED, SearchType.CONTAINS_IGNORE_CASE);
        } else {
            handleBoFieldTableUpdate(gdprMetadataObject, UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_IGNORE_CASE_CONTAINS_BY_RECORD_ID_SQL, searchString, replaceString, RECORD_ID_NOT_NEEDED,SearchType.CONTAINS_IGNORE_CASE);
        }
    }

    @Override
    public void processDbFieldUpdateIgnoreCaseContainsByRecordId(GdprMetadataObject gdprMetadataObject, String replaceString, Long recordId, String searchString) {
        if(isNoteTable(gdprMetadataObject)){
            handleNoteTableUpdate(gdprMetadataObject, searchString, replaceString, recordId, SearchType.CONTAINS_IGNORE_CASE);
        } else {
            handleBoFieldTableUpdate(gdprMetadataObject, UPDATE_BO_TABLE_FOR_SEARCH_REPLACEMENT_IGNORE_CASE_CONTAINS_BY_RECORD_ID_SQL, searchString, replaceString, recordId, SearchType.CONTAINS_IGNORE_CASE);
        }
    }

    /**
     * Adds one search result to the container per matching row; it does not reset the container,
     * so results of earlier searches stay unless the caller resets them.
     */
    @Override
    public void retrieveResultForDbFieldSearch(GdprMetadataObject gdprMetadataObject, String searchString)
    {
        if(isNoteTable(gdprMetadataObject)){
            handleRetrieveNoteFieldResults(gdprMetadataObject, searchString, SearchType.EQUALS);
        } else {
            handleRetrieveBoFieldResults(gdprMetadataObject, SELECT_SYSTEM_SEARCH_SQL, searchString, SearchType.EQUALS);
        }
    }

    @Override
    public void retrieveResultForDbFieldSearchIgnoreCase(GdprMetadataObject gdprMetadataObject, String searchString) {
        if(isNoteTable(gdprMetadataObject)){
            handleRetrieveNoteFieldResults(gdprMetadataObject, searchString, SearchType.EQUALS_IGNORE_CASE);
        } else {
            handleRetrieveBoFieldResults(gdprMetadataObject, SELECT_SYSTEM_SEARCH_IGNORE_CASE_SQL, searchString, SearchType.EQUALS_IGNORE_CASE);
        }
    }

    @Override
    public void retrieveResultForDbFieldSearchContains(GdprMetadataObject gdprMetadataObject, String searchString)
    {
        if(isNoteTable(gdprMetadataObject)){
            handleRetrieveNoteFieldResults(gdprMetadataObject, searchString, SearchType.CONTAINS);
        } else {
            handleRetrieveBoFieldResults(gdprMetadataObject, SELECT_SYSTEM_SEARCH_CONTAINS_SQL, searchString, SearchType.CONTAINS);
        }
    }

    /**
     * Goes straight to the BO field query with the record id, without the note-table check;
     * handleBoFieldTableUpdate calls it only for tables that are not note tables.
     */
    @Override
    public void retrieveResultForDbFieldSearchContainsByRecordId(GdprMetadataObject gdprMetadataObject, Long recordId, String searchString)
    {
        handleRetrieveBoFieldResults(gdprMetadataObject, SELECT_SYSTEM_SEARCH_CONTAINS_BY_RECORD_ID_SQL, searchString, SearchType.CONTAINS, recordId);
    }

    @Override
    public void retrieveResultForDbFieldSearchIgnoreCaseContains(GdprMetadataObject gdprMetadataObject, String searchString) {
        if(isNoteTable(gdprMetadataObject)){
            handleRetrieveNoteFieldResults(gdprMetadataObject, searchString, SearchType.CONTAINS_IGNORE_CASE);
        } else {
            handleRetrieveBoFieldResults(gdprMetadataObject, SELECT_SYSTEM_SEARCH_IGNORE_CASE_CONTAINS_SQL, searchString, SearchType.CONTAINS_IGNORE_CASE);
        }
    }

    @Override
    public void retrieveResultForDbFieldSearchIgnoreCaseContainsByRecordId(GdprMetadataObject gdprMetadataObject, Long recordId, String searchString) {
        handleRetrieveBoFieldResults(gdprMetadataObject, SELECT_SYSTEM_SEARCH_IGNORE_CASE_CONTAINS_BY_RECORD_ID_SQL, searchString, SearchType.CONTAINS_IGNORE_CASE, recordId);
    }

    /**
     * Creating the handler clears the container's metadata name before the query runs.
     */
    void handleRetrieveMetadata(String sqlString, Object[] sqlParams)
    {
        database.query(sqlString, sqlParams, createRetrieveTableNameRowCallbackHandler());
    }

    void handleRetrieveMetadataObjects(String moduleName, String boName, String tableName, String sqlString, Object[] sqlParams)
    {
        database.query(sqlString, sqlParams, createRetrieveMetadataObjectsRowCallbackHandler(moduleName, boName, tableName));
    }

    void handleRetrieveBoFieldResults(GdprMetadataObject gdprMetadataObject, String sqlString, String searchString, SearchType searchType)
    {
        handleRetrieveBoFieldResults(gdprMetadataObject, sqlString, searchString, searchType, RECORD_ID_NOT_NEEDED);
    }

    /**
     * Chooses the parameter array by whether a record id is given; the SQL gets the search string
     * wrapped in % for the CONTAINS kinds, while the row handler gets the unwrapped string for its
     * own check.
     */
    void handleRetrieveBoFieldResults(GdprMetadataObject gdprMetadataObject, String sqlString, String searchString, SearchType searchType, Long recordId)
    {
        if(recordId == RECORD_ID_NOT_NEEDED){
            executeGdprSearchSql(sqlString,handleSearchSqlParameter(formatSearchStringForSqlParameter(searchString, searchType)), gdprMetadataObject, createSystemSearchResultRowCallbackHandler(gdprMetadataObject, searchString, searchType));
        } else {
            executeGdprSearchSql(sqlString, handleSearchByRecordIdSqlParameters(formatSearchStringForSqlParameter(searchString, searchType), recordId), gdprMetadataObject, createSystemSearchResultRowCallbackHandler(gdprMetadataObject, searchString, searchType));
        }
    }

    void handleRetrieveNoteFieldResults(GdprMetadataObject gdprMetadataObject, String searchString, SearchType searchType)
    {
        handleRetrieveNoteFieldResults(gdprMetadataObject, searchString,searchType, RECORD_ID_NOT_NEEDED);
    }

    /**
     * Note queries take no search parameter; without a record id they read the whole note table,
     * and NoteFieldSearchResultRowCallbackHandler does the filtering.
     */
    void handleRetrieveNoteFieldResults(GdprMetadataObject gdprMetadataObject, String searchString, SearchType searchType, Long recordId)
    {
        if(recordId == RECORD_ID_NOT_NEEDED){
            executeGdprSearchSql(SELECT_NOTE_FIELD_SQL, SQL_PARAMS_NOT_NEEDED, gdprMetadataObject, createNoteFieldSearchResultRowCallbackHandler(gdprMetadataObject, searchString, searchType));
        } else {
            executeGdprSearchSql(SELECT_NOTE_FIELD_BY_RECORD_ID_SQL, handleRecordIdSqlParameter(recordId), gdprMetadataObject, createNoteFieldSearchResultRowCallbackHandler(gdprMetadataObject, searchString, searchType));
        }
    }


    /**
     * Substitutes the table and field names, runs the query and streams each row to the handler; a
     * DataAccessException, for example from a missing column, is logged at debug level only and
     * reported as false instead of being thrown.
     */
    boolean executeGdprSearchSql(String sqlString, Object[] sqlParams, GdprMetadataObject gdprMetadataObject, RowCallbackHandler rowCallbackHandler)
    {
        try
        {
            // A null params array means the SQL has no placeholders, so the parameterless query
            // overload is used.
            if(sqlParams == SQL_PARAMS_NOT_NEEDED)
            {
                database.query(handleSqlTokenReplacement(sqlString,gdprMetadataObject), rowCallbackHandler);
            }
            else
            {
                database.query(handleSqlTokenReplacement(sqlString,gdprMetadataObject), sqlParams, rowCallbackHandler);
            }
            return SUCCESS;
        }
        catch(DataAccessException e)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug (new StringBuilder("Data Erasure Utility String Search was not able to query the column: ").append(gdprMetadataObject.getDbFieldName()).append(" on the table: ").append(gdprMetadataObject.getDbTableName()).append(" for the bo: ").append(gdprMetadataObject.getBoName()).append(" and boField: ").append(gdprMetadataObject.getBoFieldName()).append(".").toString(), e);
            }
            return FAILED;
        }
    }

    RetrieveMetadataNameRowCallbackHandler createRetrieveTableNameRowCallbackHandler()
    {
        return new RetrieveMetadataNameRowCallbackHandler();
    }

    /**
     * Collects a single name column; processRow passes every row to applyMetadataName, so when
     * several rows match, what remains depends on the container.
     */
    class RetrieveMetadataNameRowCallbackHandler implements RowCallbackHandler
    {
        RetrieveMetadataNameRowCallbackHandler()
        {
            // Clearing here rather than in processRow keeps an empty result from leaving the
            // previous lookup's name behind.
            gdprSqlResultsContainer.clearMetadataName();
        }

        @Override
        public void processRow(ResultSet rs) throws SQLException
        {
            gdprSqlResultsContainer.applyMetadataName(rs.getString(ATR_NAME_METADATA_INDEX));
        }
    }

    RetrieveMetadataObjectsRowCallbackHandler createRetrieveMetadataObjectsRowCallbackHandler(String moduleName, String boName, String dbTableName)
    {
        return new RetrieveMetadataObjectsRowCallbackHandler(moduleName, boName, dbTableName);
    }

    /**
     * Builds one GdprMetadataObject per returned field, carrying the module, BO and table given by
     * the caller and the attribute and column names from the row.
     */
    class RetrieveMetadataObjectsRowCallbackHandler implements RowCallbackHandler
    {
        private String                moduleName;
        private String                boName;
        private String                dbTableName;

        RetrieveMetadataObjectsRowCallbackHandler(String moduleName, String boName, String dbTableName)
        {
            this.moduleName = moduleName;
            this.boName = boName;
            this.dbTableName = dbTableName;
            // Reset at construction so the container holds only the fields of this query.
            gdprSqlResultsContainer.resetGdprMetadataObjects();
        }

        @Override
        public void processRow(ResultSet rs) throws SQLException
        {
            gdprSqlResultsContainer.addGdprMetadataObject(createGdprMetadataObject(moduleName, boName, rs.getString(ATR_NAME_METADATA_INDEX), dbTableName, rs.getString(COLUMN_METADATA_INDEX)));
        }

        GdprMetadataObject createGdprMetadataObject(String moduleName, String boName, String boFieldName, String dbTableName, String dbFieldName)
        {
            return new GdprMetadataObject(moduleName, boName, boFieldName, dbTableName, dbFieldName);
        }
    }

    SystemSearchResultRowCallbackHandler createSystemSearchResultRowCallbackHandler(GdprMetadataObject gdprMetadataObject, String searchString, SearchType searchType)
    {
        return new SystemSearchResultRowCallbackHandler(gdprMetadataObject, searchString, searchType);
    }

    /**
     * Turns matching rows of a BO field search into search results that hold the metadata object,
     * the SPEC_ID and the current value.
     */
    class SystemSearchResultRowCallbackHandler implements RowCallbackHandler
    {
        private GdprMetadataObject gdprMetadataObject;
        private String             searchString;
        private SearchType         searchType;

        SystemSearchResultRowCallbackHandler(GdprMetadataObject gdprMetadataObject, String searchString, SearchType searchType)
        {
            this.gdprMetadataObject = gdprMetadataObject;
            this.searchString = searchString;
            this.searchType = searchType;
        }

        @Override
        public void processRow(ResultSet rs) throws SQLException
        {
            String resultValue = rs.getString(FIELD_NAME_RESULT_INDEX);
            // The SQL has already filtered the rows; for BO fields this check re-tests only
            // CONTAINS, where the LIKE pattern treats % and _ in the search string as wildcards
            // but the Java test compares literally.
            if (isSearchStringMatch(resultValue, searchString,searchType, NOT_NOTE_FIELD))
            {
                gdprSqlResultsContainer.addGdprSearchResultObject(GdprSearchResultObjectFactory.get().createGdprSearchResultObject(gdprMetadataObject, rs.getLong(RECORD_ID_RESULT_INDEX), resultValue));
            }
        }
    }  //SystemSearchResultRowCallbackHandler

    /**
     * EQUALS kinds update in one statement; CONTAINS kinds cannot, because each row's new value is
     * its own text with the substring replaced, so they search first and then update row by row.
     */
    void handleBoFieldTableUpdate(GdprMetadataObject gdprMetadataObject, String sqlString, String searchString, String replaceString, Long recordId, SearchType searchType){
        switch(searchType){
            case CONTAINS:
                // Reset before searching so the update loop sees only the rows found for this
                // metadata object.
                gdprSqlResultsContainer.resetGdprSearchResultObjects();
                if(recordId == RECORD_ID_NOT_NEEDED){
                    retrieveResultForDbFieldSearchContains(gdprMetadataObject, searchString);
                } else {
                    retrieveResultForDbFieldSearchContainsByRecordId(gdprMetadataObject, recordId, searchString);
                }
                handleBoFieldTableUpdateForContainsSearch(gdprSqlResultsContainer.getGdprSearchResultObjects(), gdprMetadataObject, sqlString, searchString, replaceString, searchType);
                break;
            case CONTAINS_IGNORE_CASE:
                gdprSqlResultsContainer.resetGdprSearchResultObjects();
                if(recordId == RECORD_ID_NOT_NEEDED){
                    retrieveResultForDbFieldSearchIgnoreCaseContains(gdprMetadataObject, searchString);
                } else {
                    retrieveResultForDbFieldSearchIgnoreCaseContainsByRecordId(gdprMetadataObject, recordId, searchString);
                }
                handleBoFieldTableUpdateForContainsSearch(gdprSqlResultsContainer.getGdprSearchResultObjects(), gdprMetadataObject, sqlString, searchString, replaceString, searchType);
                break;
            // EQUALS and EQUALS_IGNORE_CASE pass the raw search string and the optional record id
            // straight to a single UPDATE.
            default:
                handleUpdateBoFieldTableSql(gdprMetadataObject, sqlString, replaceString, searchString, recordId);
        }
    }
    
    /**
     * Writes back each found row by its record id, keeping the LIKE condition in the WHERE clause,
     * so a row that no longer contains the search string is left as it is.
     */
    void handleBoFieldTableUpdateForContainsSearch(List<GdprSearchResultObject> gdprSearchResultObjects,GdprMetadataObject gdprMetadataObject, String sqlString, String searchString, String replaceString, SearchType searchType){
        // A null list, the not-found sentinel, means there is nothing to update.
        if(gdprSearchResultObjects == SEARCH_RESULT_OBJECTS_NOT_FOUND){
            return;
        }
        for (GdprSearchResultObject gdprSearchResultObject : gdprSearchResultObjects){
            switch(searchType) {
                case CONTAINS:
                    // Replaces every literal occurrence; for example value "ab-ab-c", search "ab"
                    // and replace "x" bind "x-x-c" as the new value and "%ab%" as the pattern,
                    // together with the row's SPEC_ID.
                    handleUpdateBoFieldTableSql(gdprMetadataObject, sqlString, StringUtils.replace(gdprSearchResultObject.getValue(), searchString, replaceString), formatSearchStringForSqlParameter(searchString, searchType), gdprSearchResultObject.getRecordId());
                    break;
                case CONTAINS_IGNORE_CASE:
                    // Case-insensitive replacement of every occurrence; the other SQL parameters
                    // are the same as for CONTAINS.
                    handleUpdateBoFieldTableSql(gdprMetadataObject, sqlString, handleReplaceForCaseInsensitiveContains(gdprMetadataObject, gdprSearchResultObject.getValue(), searchString, replaceString), formatSearchStringForSqlParameter(searchString, searchType), gdprSearchResultObject.getRecordId());
                    break;
            }
        }
    }

    /**
     * Compares the table name case-insensitively with both note table names from
     * GdprRecordManagerConstants.
     */
    boolean isNoteTable(GdprMetadataObject gdprMetadataObject){
        return GdprRecordManagerConstants.NOTE_TABLE.equalsIgnoreCase(gdprMetadataObject.getDbTableName()) || GdprRecordManagerConstants.LANGUAGE_NOTE_TABLE.equalsIgnoreCase(gdprMetadataObject.getDbTableName());
    }

    /**
     * Reads the matching note rows into the freshly reset container, then rewrites each one by
     * SPEC_ID and ATR_SEQ; with a record id only that record's notes are read.
     */
    void handleNoteTableUpdate(GdprMetadataObject gdprMetadataObject, String searchString, String replaceString, Long recordId, SearchType searchType){
        gdprSqlResultsContainer.resetGdprSearchResultObjects();
        handleRetrieveNoteFieldResults(gdprMetadataObject, searchString, searchType, recordId);
        for (GdprSearchResultObject gdprSearchResultObject : gdprSqlResultsContainer.getGdprSearchResultObjects()){
            switch(searchType) {
                case CONTAINS:
                    // ATR_SEQ travels in the result's BO field name as a decimal string and is
                    // parsed back here.
                    handleUpdateNoteTableSql(gdprMetadataObject, StringUtils.replace(gdprSearchResultObject.getValue(), searchString, replaceString), gdprSearchResultObject.getRecordId(), handleAtrSeqValueFromString(gdprSearchResultObject.getBoFieldName()));
                    break;
                case CONTAINS_IGNORE_CASE:
                    handleUpdateNoteTableSql(gdprMetadataObject, handleReplaceForCaseInsensitiveContains(gdprMetadataObject, gdprSearchResultObject.getValue(), searchString, replaceString), gdprSearchResultObject.getRecordId(), handleAtrSeqValueFromString(gdprSearchResultObject.getBoFieldName()));
                    break;
                default:
                    // For the EQUALS kinds the whole note becomes replaceString, since a match
                    // means the entire value equalled the search string.
                    handleUpdateNoteTableSql(gdprMetadataObject, replaceString, gdprSearchResultObject.getRecordId(), handleAtrSeqValueFromString(gdprSearchResultObject.getBoFieldName()));
            }
        }
    }

    /**
     * Failures of any kind are logged at warn level and not rethrown, so the caller gets no sign
     * of failure other than the log.
     */
    void handleUpdateBoFieldTableSql(GdprMetadataObject gdprMetadataObject, String sqlString, String replaceString, String searchString, Long recordId)
    {
        try
        {
            if(recordId == RECORD_ID_NOT_NEEDED)
            {
                // Parameter order must match the templates: new value first, then the value or
                // pattern in the WHERE clause, then SPEC_ID when one is given.
                database.update(handleSqlTokenReplacement(sqlString,gdprMetadataObject), handleSearchReplaceUpdateSqlParameters(replaceString, searchString));
            }
            else
            {
                database.update(handleSqlTokenReplacement(sqlString,gdprMetadataObject), handleSearchReplaceUpdateByRecordIdSqlParameters(replaceString, searchString, recordId));
            }
        }
        catch(Exception e)
        {
             LOG.warn(new StringBuilder("Data Erasure Utility String Replace was not able to update the bo field column: ").append(gdprMetadataObject.getDbFieldName()).append(" on the table: ").append(gdprMetadataObject.getDbTableName()).append(".").toString(), e);
        }

    }
    /**
     * Encodes the new value as UTF-8 bytes and passes them on to the BLOB update; any failure,
     * including a null replaceString whose null byte array the stream constructor rejects, is
     * logged and swallowed.
     */
    void handleUpdateNoteTableSql(GdprMetadataObject gdprMetadataObject, String replaceString, Long recordId, Long atrSeq)
    {
        InputStream noteInputStream = null;
        try
        {
            noteInputStream = new ByteArrayInputStream(getBytes(replaceString));
            executeNoteFieldUpdateSql(noteInputStream, gdprMetadataObject, recordId, atrSeq);
        }
        catch(Exception e)
        {
             LOG.warn(new StringBuilder("Data Erasure Utility String Replace was not able to update the note field column: ").append(gdprMetadataObject.getDbFieldName()).append(" on the table: ").append(gdprMetadataObject.getDbTableName()).append(".").toString(), e);
            return;
        }
        finally
        {
            // closeQuietly accepts the null left when the stream was never created.
            IOUtils.closeQuietly(noteInputStream);
        }
    }

    /**
     * Throws NumberFormatException for a non-numeric string; the note path only passes values
     * built with String.valueOf on a long.
     */
    Long handleAtrSeqValueFromString(String atrSeqString)
    {
        return Long.valueOf(atrSeqString);
    }

    NoteFieldSearchResultRowCallbackHandler createNoteFieldSearchResultRowCallbackHandler(GdprMetadataObject gdprMetadataObject, String searchString, SearchType searchType)
    {
        return new NoteFieldSearchResultRowCallbackHandler(gdprMetadataObject, searchString, searchType);
    }

    /**
     * Decodes each NOTE_VALUE as UTF-8, applies the Java-side match for every search kind, and
     * stores ATR_SEQ in the result's BO field name so the update can target the exact note.
     */
    class NoteFieldSearchResultRowCallbackHandler implements RowCallbackHandler
    {
        private GdprMetadataObject gdprMetadataObject;
        private String             searchString;
        private SearchType searchType;

        NoteFieldSearchResultRowCallbackHandler(GdprMetadataObject gdprMetadataObject, String searchString, SearchType searchType)
        {
            this.gdprMetadataObject = gdprMetadataObject;
            this.searchString = searchString;
            this.searchType = searchType;
        }

        @Override
        public void processRow(ResultSet rs) throws SQLException
        {
            // A null BLOB decodes to null, and isSearchStringMatch rejects null.
            String noteValueString = createStringNoteField(rs.getBytes(FIELD_NAME_RESULT_INDEX));
            if (isSearchStringMatch(noteValueString, searchString, searchType, NOTE_FIELD))
            {
                gdprSqlResultsContainer.addGdprSearchResultObject(GdprSearchResultObjectFactory.get().createGdprSearchResultObject(gdprMetadataObject.getModuleName(), gdprMetadataObject.getBoName(), String.valueOf(rs.getLong(ATR_SEQ_RESULT_INDEX)), gdprMetadataObject.getDbTableName(), gdprMetadataObject.getDbFieldName(), rs.getLong(RECORD_ID_RESULT_INDEX), noteValueString));
            }
        }
    } //NoteFieldSearchResultRowCallbackHandler

    /**
     * Matches note fields and CONTAINS searches here; every other BO field search returns true
     * because its SQL already applied the condition. A null value never matches.
     */
    boolean isSearchStringMatch(String valueString, String searchString, SearchType searchType, boolean isNoteField)
    {
        if(isNoteField || SearchType.CONTAINS.equals(searchType))
        {
            if (valueString == null)
            {
                return false;
            }
            
            // Example for CONTAINS_IGNORE_CASE: value "Alpha Beta" and search "beta" both
            // uppercase so that "BETA" is contained, so it matches.
            switch(searchType){
                case EQUALS_IGNORE_CASE:
                    if (valueString.equalsIgnoreCase(searchString))
                    {
                        return true;
                    }
                    break;
                case CONTAINS:
                    if (StringUtils.contains(valueString, searchString))
                    {
                        return true;
                    }
                    break;
                case CONTAINS_IGNORE_CASE:
                    if (StringUtils.contains(valueString.toUpperCase(), searchString.toUpperCase()))
                    {
                        return true;
                    }
                    break;
                // EQUALS compares exactly and case-sensitively.
                default:
                    if (searchString.equals(valueString))
                    {
                        return true;
                    }
            }
        }
        else
        {
            return true;
        }
        return false;
    }

    /**
     * Each helper returns the values in the order of the ? placeholders of the templates that use
     * it.
     */
    Object[] handleSearchSqlParameter(String searchString)
    {
        return new Object[] {searchString};
    }

    Object[] handleSearchByRecordIdSqlParameters(String searchString, Long recordId)
    {
        return new Object[] {searchString, recordId};
    }

    Object[] handleSearchReplaceUpdateSqlParameters(String replaceString, String searchString)
    {
        return new Object[] {replaceString, searchString};
    }

    Object[] handleSearchReplaceUpdateByRecordIdSqlParameters(String replaceString, String searchString, Long recordId)
    {
        return new Object[] {replaceString, searchString, recordId};
    }

    Object[] handleRecordIdSqlParameter(Long recordId)
    {
        return new Object[] { recordId };
    }
    /**
     * Example: "abc" with CONTAINS becomes "%abc%", and with EQUALS it is returned unchanged; a
     * null search string becomes "%null%".
     */
    String formatSearchStringForSqlParameter(String searchString,SearchType searchType){
        if(SearchType.CONTAINS.equals(searchType) || SearchType.CONTAINS_IGNORE_CASE.equals(searchType)){
            return new StringBuilder("%").append(searchString).append("%").toString();
        }
        return searchString;
    }

    /**
     * Replaces every occurrence of each token, so templates that name the field twice get it in
     * both places.
     */
    String handleSqlTokenReplacement(String sqlString, GdprMetadataObject gdprMetadataObject)
    {
        sqlString = StringUtils.replace(sqlString, TABLE_NAME_TOKEN, gdprMetadataObject.getDbTableName());
        return StringUtils.replace(sqlString, FIELD_NAME_TOKEN, gdprMetadataObject.getDbFieldName());
    }

    /**
     * Replaces each case-insensitive occurrence while keeping the original case of the text
     * between them. Example: value "Abc aBC x", search "abc", replace "*" finds 2 matches; the
     * first pass gives "* aBC x" and the second "* * x". With no match the value is returned
     * unchanged.
     */
    String handleReplaceForCaseInsensitiveContains(GdprMetadataObject gdprMetadataObject, String searchResultValue, String searchString, String replaceString){
        String stringForReplace = searchResultValue;
        String remainderOfResultString = searchResultValue;
        // holds the already replaced leading part of the value
        final StringBuilder stringForReplaceSB = new StringBuilder();
        // Counting on uppercased copies fixes how many replacements are made; countMatches does
        // not count overlapping occurrences.
        int searchStringMatches = StringUtils.countMatches(searchResultValue.toUpperCase(), searchString.toUpperCase());
        for(int i = 0; i < searchStringMatches; i++){
            // Each search restarts in the untouched remainder, so replaced text is never searched
            // again.
            int replaceIndexBegin = StringUtils.indexOf(remainderOfResultString.toUpperCase(), searchString.toUpperCase());
            if(replaceIndexBegin < 0){
                break;
            }
            int replaceIndexEnd = replaceIndexBegin + searchString.length();
            String firstPartOfResultString = StringUtils.substring(remainderOfResultString, 0, replaceIndexBegin);
            stringForReplaceSB.append(firstPartOfResultString).append(replaceString);
            remainderOfResultString = StringUtils.substring(remainderOfResultString, replaceIndexEnd);
            // Rebuilt after every pass so that stringForReplace always equals the processed prefix
            // plus the remainder.
            stringForReplace = new StringBuilder(stringForReplaceSB).append(remainderOfResultString).toString();
        }
        return stringForReplace;

    }



    /**
     * Decodes NOTE_VALUE bytes as UTF-8, falling back to the platform charset only if UTF-8 is
     * reported as unsupported; null bytes give null.
     */
    String createStringNoteField(byte[] bytes)
    {
        if (bytes == null)
            return null;

        try
        {
            return new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Reverting to default encoding", uee);
            }
            return new String(bytes);
        }
    }

    /**
     * Counterpart of createStringNoteField for writing: UTF-8 with the same fallback, and null
     * passes through as null.
     */
    public static byte[] getBytes(String string)
    {
        if (string == null)
            return null;

        try
        {
            return string.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Reverting to default encoding", uee);
            }
            return string.getBytes();
        }
    }

    /**
     * Reads the whole stream into memory, then runs the token-substituted note update through a
     * LOB-creating callback, so DefaultLobHandler binds the bytes as a BLOB.
     */
    public void executeNoteFieldUpdateSql(final InputStream stream, GdprMetadataObject gdprMetadataObject, final Long recordId, final Long atrSeq) throws IOException
    {
        LobHandler lobHandler = new DefaultLobHandler();
        final byte[] bytes = IOUtils.toByteArray(stream);
        database.execute(handleSqlTokenReplacement(UPDATE_NOTE_TABLE_FOR_SEARCH_REPLACEMENT_BY_RECORD_ID_SQL,gdprMetadataObject), new AbstractLobCreatingPreparedStatementCallback(lobHandler)
        {
            @Override
            protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException, DataAccessException
            {
                // Positions 1 to 3 follow
                // UPDATE_NOTE_TABLE_FOR_SEARCH_REPLACEMENT_BY_RECORD_ID_SQL: new value, SPEC_ID,
                // then ATR_SEQ.
                lobCreator.setBlobAsBytes(ps, 1, bytes);
                ps.setLong(2, (recordId));
                ps.setLong(3, (atrSeq));
            }
        });
    }

}
