/*
 * Holds a name paired with an int value in public mutable fields.
 */
package com.quatavio.custom.integration.service.query;

@SuppressWarnings("unchecked")
class DataEntry {
    public String name;
    public int val;
    public DataEntry(String n, int v){
        name = n;
        val = v;
    }
}
