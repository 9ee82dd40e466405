/*
 * Describes one query condition: the section and field to test, the value as a string, operator
 * and data type codes taken from FilterDataType, and optional association, module and boName
 * settings. The operator and data type start at -1, meaning unset. Their getters replace any
 * negative value with the code for "equals" (10) or "text" (320) and store it, so reading them
 * changes the object.
 */
package com.quatavio.custom.integration.service.query;

public class QueryFilter {
    private String sectionName;
    private String fieldName;
    /**
     * Any negative value counts as unset, not only -1.
     */
    private int operatorType = -1;
    private String filterValue;
    private int dataType = -1;
    private String associationName;
    private boolean reverseAssociation = false;
    private String moduleName;
    private String boName;

    /**
     * Clones a queryFilter
     */
    public QueryFilter(QueryFilter queryFilter) {
        // Copies through the getters rather than the fields. Because of this, an unset operator or
        // data type in the source is resolved to 10 or 320 and stored in both objects. A null
        // argument fails on this first call.
        this.associationName = queryFilter.getAssociationName();
        this.boName = queryFilter.getBoName();
        this.dataType = queryFilter.getDataType();
        this.fieldName = queryFilter.getFieldName();
        this.operatorType = queryFilter.getOperatorType();
        this.filterValue = queryFilter.getFilterValue();
        this.moduleName = queryFilter.getModuleName();
        this.sectionName = queryFilter.getSectionName();
        this.reverseAssociation = queryFilter.isReverseAssociation();
    }

    /**
     * default EQUAL operator and data type TEXT
     */
    public QueryFilter(String section, String field, String value) {
        // The operator and data type stay at -1 here; the defaults described above come from the
        // lazy getters.
        this.sectionName = section;
        this.fieldName = field;
        this.filterValue = value;
    }

    public QueryFilter() {

    }

    public String getSectionName() {
        return sectionName;
    }
    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
    public String getFieldName() {
        return fieldName;
    }
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
    public int getOperatorType() {
        // The empty catch cannot hide a missing entry, because "equals" is in tokList, so the
        // lookup yields 10.
        if (this.operatorType < 0){
            try {
                this.operatorType = FilterDataType.getFilterDataType(FilterDataType.OPERATOR_EQUALS);
            } catch (Exception e) {
            }
        }        

        return operatorType;
    }
    /**
     * Accepts any int without checking it against FilterDataType. A negative value falls back to
     * "equals" on the next read.
     */
    public void setOperatorType(int operatorType) {
        this.operatorType = operatorType;
    }
    public String getFilterValue() {
        return filterValue;
    }
    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
    public int getDataType() {
        // Same lazy default as the operator: "text" is in the table, so this stores 320.
        if (this.dataType < 0) {
            try {
                this.dataType = FilterDataType.getFilterDataType(FilterDataType.DATA_TYPE_TEXT);
            } catch (Exception e) {
            }
        }
        return dataType;
    }
    /**
     * Accepts any int without checking it against FilterDataType. A negative value falls back to
     * "text" on the next read.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
    public String getAssociationName() {
        return associationName;
    }
    public void setAssociationName(String associationName) {
        this.associationName = associationName;
    }
    public String getModuleName() {
        return moduleName;
    }
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
    public String getBoName() {
        return boName;
    }
    public void setBoName(String boName) {
        this.boName = boName;
    }
    public boolean isReverseAssociation() {
        return reverseAssociation;
    }
    public void setReverseAssociation(boolean reverseAssociation) {
        this.reverseAssociation = reverseAssociation;
    }

}
