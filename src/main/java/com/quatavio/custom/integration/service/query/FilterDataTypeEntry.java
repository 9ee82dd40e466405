/*
 * Holds one name-to-code pair for the lookup table in FilterDataType.
 */
package com.quatavio.custom.integration.service.query;

@SuppressWarnings("unchecked")
class FilterDataTypeEntry {
     public String name;
     public int value;
     public FilterDataTypeEntry(String n, int v){
         name = n;
         value = v;
     }
}
