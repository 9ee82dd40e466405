/*
 * Holds the string identifiers shared by the GDPR integration. These are the names of business
 * objects and modules, two query names, form section and field names, an association name, two
 * action names and two database table names. The class is abstract and has only static constants,
 * so it acts as a namespace and cannot itself be instantiated.
 */
package com.quatavio.custom.integration.gdpr.constants;

/**
 * GDPR Record Manager Constant field definitions.
 */
public abstract class GdprRecordManagerConstants {
    //Record Manager BO
    public static final String GDPR_RECORD_MANAGER_QUERY_SEARCH_CRITERIA = "triManagePIandSPI - Integration - Data Erasure Utility Records";
    public static final String GDPR_RECORD_MANAGER_MODULE = "triProcessForm";
    public static final String GDPR_RECORD_MANAGER_BO = "triManagePIandSPI";
    //Record Manager BO - Module triProcessForm
    public static final String GDPR_RECORD_MANAGER_SECTION_GENERAL = "General";
    /**
     * Field names for the search text, its replacement, and the case-sensitive and contains flags.
     */
    public static final String GDPR_RECORD_MANAGER_FIELD_SEARCH_STRING = "triSearchTX";
    public static final String GDPR_RECORD_MANAGER_FIELD_REPLACEMENT_STRING = "triReplaceTX";
    public static final String GDPR_RECORD_MANAGER_FIELD_CASE_SENSITIVE_BOOL = "triCaseSensitiveBL";
    public static final String GDPR_RECORD_MANAGER_FIELD_CONTAINS_BOOL = "triContainsBL";
    //Search Results BO
    public static final String GDPR_SEARCH_RESULTS_MODULE = "triIntermediate";
    public static final String GDPR_SEARCH_RESULTS_BO = "triGDPRSearchResults";
    public static final String GDPR_SEARCH_RESULTS_QUERY = "triGDPRSearchResults - Display - Search Results";
    //Search Results Form - Module triIntermediate
    public static final String GDPR_SEARCH_RESULTS_SECTION_GENERAL = "General";
    /**
     * Field names on a search-results record, covering where a value was found (record id, object,
     * field, table and column), the value itself and a linked record.
     */
    public static final String GDPR_SEARCH_RESULTS_FIELD_RECORD_ID = "triRecordIdNU";
    public static final String GDPR_SEARCH_RESULTS_FIELD_BO_NAME = "triBusinessObjectNameTX";
    public static final String GDPR_SEARCH_RESULTS_FIELD_BO_FIELD_NAME = "triFieldNameTX";
    public static final String GDPR_SEARCH_RESULTS_FIELD_DB_TABLE = "triDatabaseTableTX";
    public static final String GDPR_SEARCH_RESULTS_FIELD_DB_FIELD = "triDatabaseFieldTX";
    public static final String GDPR_SEARCH_RESULTS_FIELD_VALUE_FOUND = "triValueFoundTX";
    public static final String GDPR_SEARCH_RESULTS_FIELD_LINKED_RECORD = "triLinkedRecordTX";
    //Search Results Form - Association
    public static final String GDPR_SEARCH_RESULTS_RECORD_MANAGER_ASSOCIATION = "Associated To";
    //Search Results Form - Actions
    public static final String GDPR_SEARCH_RESULTS_CREATE_ACTION = "triCreateDraft";
    public static final String GDPR_SEARCH_RESULTS_ACTIVATE_ACTION = "triActivate";
    // Spec Strings DB Tables
    public static final String NOTE_TABLE = "IBS_SPEC_VALUE_NOTES";
    public static final String LANGUAGE_NOTE_TABLE = "L_IBS_SPEC_VALUE_NOTES";
}
