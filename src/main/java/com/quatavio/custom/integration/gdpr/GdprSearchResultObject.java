/*
 * Describes one search hit: the record id, the value found, and where that value sits. The
 * location is named by module, boName and boFieldName, and also by database table and field. All
 * fields are set only in the constructor and are read through getters.
 */
package com.quatavio.custom.integration.gdpr;

public class GdprSearchResultObject {

    private Long recordId;
    private String moduleName;
    private String boName;
    private String boFieldName;
    private String dbTableName;
    private String dbFieldName;
    private String value;

    /**
     * Package-private, so code outside this package must get instances through
     * GdprSearchResultObjectFactory. recordId comes first here, while the factory's string
     * overload takes it sixth.
     */
    GdprSearchResultObject(
            Long recordId,
            String moduleName,
            String boName,
            String boFieldName,
            String dbTableName,
            String dbFieldName,
            String value) {

        this.recordId = recordId;
        this.moduleName = moduleName;
        this.boName = boName;
        this.boFieldName = boFieldName;
        this.dbTableName = dbTableName;
        this.dbFieldName = dbFieldName;
        this.value = value;

    }

    public Long getRecordId() {
        return recordId;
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

    public String getValue() {
        return value;
    }
}
