/*
 * Translates filter tokens (data type names, comparison operators and query scopes) to int codes
 * and back. The static array tokList is the only source of pairs. A static block indexes it by
 * name into tokmap for string lookups, while int lookups scan the array in order. An unknown token
 * in either direction throws a plain Exception, and a null string throws InvalidArgumentException.
 */
package com.quatavio.custom.integration.service.query;

import com.quatavio.ws.errors.InvalidArgumentException;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FilterDataType {
    public static final String DATA_TYPE_NUMBER = "number";
    public static final String DATA_TYPE_TEXT = "text";
    public static final String DATA_TYPE_DATE = "date";
    public static final String DATA_TYPE_DATE_TIME = "datetime";

    public static final String OPERATOR_EQUALS = "equals";
    public static final String OPERATOR_NOT_EQUALS = "not equals";
    public static final String OPERATOR_LESS_THAN = "less than";
    public static final String OPERATOR_LESS_THAN_OR_EQUALS = "less than or equals";
    public static final String OPERATOR_GREATER_THAN = "greater than";
    public static final String OPERATOR_GREATER_THAN_OR_EQUALS = "greater than or equals";
    public static final String OPERATOR_CONTAINS = "contains";
    public static final String OPERATOR_STARTS_WITH = "starts with";
    public static final String OPERATOR_ENDS_WITH = "ends with";
    public static final String OPERATOR_BEFORE = "before";
    public static final String OPERATOR_AFTER = "after";
    public static final String OPERATOR_IN = "in";
    public static final String OPERATOR_NOT_IN = "not in";

    public static final String SCOPE_ACTIVE_PROJECT = "PROJECT";
    public static final String SCOPE_COMPANY = "COMPANY";
    public static final String SCOPE_ALL_PROJECTS = "ALL_PROJECTS";

    public static final int SCOPE_ACTIVE_PROJECT_INT = 0;
    public static final int SCOPE_COMPANY_INT = 1;
    public static final int SCOPE_ALL_PROJECTS_INT = 2;

    /**
     * The codes are grouped by kind: data types 310–335, operators 10–23 and scopes 0–2. No code
     * repeats, so the reverse lookup by int finds exactly one name. A new entry must keep both its
     * name and its code unique. A repeated name would make the later entry win in tokmap. A
     * repeated code would make getFilterDataType(int) return the earlier name.
     */
    static FilterDataTypeEntry tokList [] = new FilterDataTypeEntry [] {
        new FilterDataTypeEntry(DATA_TYPE_NUMBER, 310),
        new FilterDataTypeEntry(DATA_TYPE_TEXT, 320),
        new FilterDataTypeEntry(DATA_TYPE_DATE, 330),
        new FilterDataTypeEntry(DATA_TYPE_DATE_TIME, 335),
        
        new FilterDataTypeEntry(OPERATOR_EQUALS, 10),
        new FilterDataTypeEntry(OPERATOR_NOT_EQUALS, 11),
        new FilterDataTypeEntry(OPERATOR_LESS_THAN, 12),
        new FilterDataTypeEntry(OPERATOR_LESS_THAN_OR_EQUALS, 13),
        new FilterDataTypeEntry(OPERATOR_GREATER_THAN, 14),
        new FilterDataTypeEntry(OPERATOR_GREATER_THAN_OR_EQUALS, 15),
        new FilterDataTypeEntry(OPERATOR_CONTAINS, 16),
        new FilterDataTypeEntry(OPERATOR_STARTS_WITH, 17),
        new FilterDataTypeEntry(OPERATOR_ENDS_WITH, 18),
        new FilterDataTypeEntry(OPERATOR_BEFORE, 20),
        new FilterDataTypeEntry(OPERATOR_AFTER, 21),
        new FilterDataTypeEntry(OPERATOR_IN, 22),
        new FilterDataTypeEntry(OPERATOR_NOT_IN, 23),
        
        new FilterDataTypeEntry(SCOPE_ACTIVE_PROJECT, SCOPE_ACTIVE_PROJECT_INT),
        new FilterDataTypeEntry(SCOPE_COMPANY, SCOPE_COMPANY_INT),
        new FilterDataTypeEntry(SCOPE_ALL_PROJECTS, SCOPE_ALL_PROJECTS_INT)
    };
    
    /**
     * For the 20 entries, 20*4/3 = 26. HashMap rounds this up to a capacity of 32, which gives a
     * threshold of 24, so filling the map below causes no resize.
     */
    static Map tokmap = new HashMap(tokList.length*4/3);
    static {
        // Static initializers run in textual order, so tokList is already built here. Moving this
        // block above the array declaration would fail with a NullPointerException during class
        // loading.
        for ( int i = 0; i < tokList.length; i++) {
            tokmap.put(tokList[i].name, tokList[i]);
        }
    }
   
    
    /**
     * Matching is exact and case-sensitive. For example, "equals" returns 10 and "PROJECT" returns
     * 0, while "Equals" or "project" throws.
     */
    public static int getFilterDataType(String filterDataType) throws Exception {
    	if (filterDataType == null)
    		throw new InvalidArgumentException();
    	
    	FilterDataTypeEntry d = (FilterDataTypeEntry) tokmap.get(filterDataType);
        if (d == null)
            throw new Exception("Could not determine FilterDataType for [" + filterDataType + "]");
        else return d.value;
    }
    
    
    /**
     * Scans linearly and returns the first entry whose code matches. For example, 335 gives
     * "datetime", and 19, which no entry uses, throws.
     */
    public static String getFilterDataType(int filterDataType) throws Exception {
        for ( int i = 0; i < tokList.length; i++) {
            if (tokList[i].value == filterDataType) {
                return tokList[i].name;
            }
        }
        throw new Exception("Could not determine FilterDataType for [" + filterDataType + "]");
    }
    

}
