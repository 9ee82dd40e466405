/*
 * Hands out one shared GdprDbUtils, created on the first call to get(). From it, getDatabase
 * obtains a Spring JdbcTemplate by reflection from a platform persistence class that is looked up
 * by name at run time.
 */
package com.quatavio.custom.integration.gdpr.dao;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Singleton to retrieve a Database Connection.
 */
public class GdprDbUtils {

    private static final Logger LOG = Logger.getLogger(GdprDbUtils.class);
    /**
     * Null marker compared against instance in get(): the first call creates the object and later
     * calls return that same one.
     */
    private static final GdprDbUtils INSTANCE_NOT_DEFINED = null;
    static GdprDbUtils instance;

    public static GdprDbUtils get() {
        if (instance == INSTANCE_NOT_DEFINED) {
            instance = new GdprDbUtils();
        }
        return instance;
    }

    /**
     * Null target passed to Method.invoke, which Java ignores for a static method, so getDatabase
     * must be static on the looked-up class.
     */
    private static final Object STATIC_METHOD = null;

    JdbcTemplate getDatabase() {
        // Failures in class lookup, method lookup, invocation or the cast all reach the catch,
        // which logs and rethrows the cause wrapped in an unchecked exception.
        try {
            Class dbUtilsClass = Class.forName("com.quatavio.platform.persistence.DbUtils");
            Method getDatabaseMethod = dbUtilsClass.getMethod("getDatabase");
            return (JdbcTemplate) getDatabaseMethod.invoke(STATIC_METHOD);
        } catch (Exception e) {
            LOG.error("Data Erasure Utility processing not able to retrieve a database connection.");
            throw new RuntimeException(e);
        }
    }
}
