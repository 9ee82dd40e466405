/*
 * Pairs a business object field, identified by module, BO and BO field names, with the database
 * table and column it maps to. All five values are set only in the constructor and are read back
 * through getters.
 */
package com.quatavio.custom.integration.gdpr.metadata;

/**
 * Container for metadata information specific to the GDPR Record Manager. Contains both:
 * - BO definition elements
 * - Direct database definition elements
 */
public class GdprMetadataObject {
    private String moduleName;
    private String boName;
    private String boFieldName;
    private String dbTableName;
    private String dbFieldName;

    /**
     * No checks are made, so any value, null included, is stored exactly as given.
     */
    public GdprMetadataObject(String moduleName, String boName, String boFieldName, String dbTableName, String dbFieldName) {
        this.moduleName = moduleName;
        this.boName = boName;
        this.boFieldName = boFieldName;
        this.dbTableName = dbTableName;
        this.dbFieldName = dbFieldName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getBoName() {
        return boName;
    }

    public String getBoFieldName() {
        return boFieldName;
    }

    public String getDbTableName() {
        return dbTableName;
    }

    public String getDbFieldName() {
        return dbFieldName;
    }
}
