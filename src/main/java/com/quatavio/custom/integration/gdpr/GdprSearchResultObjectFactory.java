/*
 * Builds GdprSearchResultObject instances and hands out one shared factory through get(). One
 * create method copies the five location fields from a GdprMetadataObject; the other takes them as
 * separate strings. Both pass recordId and value straight through.
 */
package com.quatavio.custom.integration.gdpr;

import com.quatavio.custom.integration.gdpr.metadata.GdprMetadataObject;

public class GdprSearchResultObjectFactory {

    /**
     * Null marker that get() compares against to tell whether the shared factory has been made
     * yet.
     */
    private static final GdprSearchResultObjectFactory INSTANCE_NOT_DEFINED = null;

    static GdprSearchResultObjectFactory instance;

    /**
     * The first call creates the factory, and later calls return that same object. Because
     * instance is package-visible, code in this package can replace it or set it to null, and a
     * null makes the next call create a new factory.
     */
    public static GdprSearchResultObjectFactory get() {

        if (instance == INSTANCE_NOT_DEFINED) {
            instance = new GdprSearchResultObjectFactory();
        }

        return instance;
    }

    /**
     * Reads each location field from gdprMetadataObject, so a null argument throws
     * NullPointerException.
     */
    public GdprSearchResultObject createGdprSearchResultObject(GdprMetadataObject gdprMetadataObject, Long recordId, String value) {

        return new GdprSearchResultObject(
                recordId,
                gdprMetadataObject.getModuleName(),
                gdprMetadataObject.getBoName(),
                gdprMetadataObject.getBoFieldName(),
                gdprMetadataObject.getDbTableName(),
                gdprMetadataObject.getDbFieldName(),
                value);

    }

    /**
     * Passes its arguments to the constructor in that constructor's order, which moves recordId
     * from sixth place to first.
     */
    public GdprSearchResultObject createGdprSearchResultObject(String moduleName, String boName, String boFieldName, String dbTableName, String dbFieldName, Long recordId, String value) {

        return new GdprSearchResultObject(
                recordId,
                moduleName,
                boName,
                boFieldName,
                dbTableName,
                dbFieldName,
                value);

    }


}
