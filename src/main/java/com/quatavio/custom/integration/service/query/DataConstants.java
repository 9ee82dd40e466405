/*
 * Maps symbolic names for data types, comparison operators and project scopes to integer codes.
 * Each name is a public string constant paired with its code in the token array. A static
 * initializer indexes that array by name, and getDataType looks names up case-insensitively.
 */
package com.quatavio.custom.integration.service.query;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class DataConstants {
    public static final String TEXT = "TEXT";
    public static final String NUMBER = "NUMBER";
    public static final String DATE = "DATE";
    public static final String DATE_TIME = "DATE_TIME";

    public static final String EQUALS = "EQUALS";
    public static final String NOT_EQUALS = "NOT_EQUALS";
    public static final String LESS_THAN = "LESS_THAN";
    public static final String LESS_THAN_OR_EQUALS = "LESS_THAN_OR_EQUALS";
    public static final String GREATER_THAN = "GREATER_THAN";
    public static final String GREATER_THAN_OR_EQUALS = "GREATER_THAN_OR_EQUALS";
    public static final String CONTAINS = "CONTAINS";
    public static final String STARTS_WITH = "STARTS_WITH";
    public static final String ENDS_WITH = "ENDS_WITH";
    public static final String BEFORE = "BEFORE";
    public static final String AFTER = "AFTER";
    public static final String IN = "IN";
    public static final String NOT_IN = "NOT_IN";

    public static final String ACTIVE_PROJECT = "PROJECT";
    public static final String COMPANY = "COMPANY";
    public static final String ALL_PROJECTS = "ALL_PROJECTS";

    /**
     * Codes fall in bands: scopes 0 to 2, operators 10 to 23, data types 310 to 335.
     */
    static DataEntry tokList [] = new DataEntry [] {
        new DataEntry(TEXT, 320),
        new DataEntry(NUMBER, 310),
        new DataEntry(DATE, 330),
        new DataEntry(DATE_TIME, 335),
        new DataEntry(ACTIVE_PROJECT, 0),
        new DataEntry(COMPANY, 1),
        new DataEntry(ALL_PROJECTS, 2),
        new DataEntry(EQUALS, 10),
        new DataEntry(NOT_EQUALS, 11),
        new DataEntry(LESS_THAN, 12),
        new DataEntry(LESS_THAN_OR_EQUALS, 13),
        new DataEntry(GREATER_THAN, 14),
        new DataEntry(GREATER_THAN_OR_EQUALS, 15),
        new DataEntry(CONTAINS, 16),
        new DataEntry(STARTS_WITH, 17),
        new DataEntry(ENDS_WITH, 18),
        new DataEntry(BEFORE, 20),
        new DataEntry(AFTER, 21),
        new DataEntry(IN, 22),
        new DataEntry(NOT_IN, 23)
    };

    /**
     * Capacity 20*4/3 = 26 rounds up to 32, so the 20 entries stay under the default 0.75 load
     * threshold and the map never resizes.
     */
    static HashMap tokmap = new HashMap(tokList.length*4/3);
    static {
        for ( int i = 0; i < tokList.length; i++) {
            // Names must stay distinct, because a repeated name would replace the earlier entry.
            tokmap.put(tokList[i].name, tokList[i]);
        }
    }

    public static int getDataType(String name) throws NoSuchFieldException {
        // The root locale keeps uppercasing independent of the default locale, so "before" finds
        // BEFORE and returns 20. A null name throws NullPointerException here.
        name = name.toUpperCase(Locale.ROOT);
        DataEntry d = (DataEntry) tokmap.get(name);
        // Unknown names throw the checked exception, carrying the uppercased name.
        if(d == null) throw new NoSuchFieldException(name);
        else return d.val;
    }
}
