/*
 * Holds string constants used as key names. The first group names a single field's attributes,
 * such as its section, type, key and parent flags and default value, and the second group names
 * the keys of the data map JSON.
 */
package com.quatavio.custom.integration.io;

public class DataMapConstants {

	/**
	 * Changing a value here changes the key string seen by every user of the constant, while
	 * renaming a constant leaves the key itself unchanged.
	 */
	public static final String SECTION        = "section";
	public static final String NAME           = "name";
	public static final String FIELD_TYPE     = "fieldType"; 	
	public static final String EXTERNAL       = "external";   //is external field or not	
	public static final String IS_READONLY    = "isReadOnly";
	public static final String IS_KEY         = "isKey";
	public static final String IS_PARENT      = "isParent";
	public static final String DEFAULT_VALUE  = "defaultValue";
	
	//Data map JSON keys
	public static final String FIELD_MAPS    = "fieldMaps";	
	public static final String STAGING_NAME  = "stagingName";
	public static final String GUI_NAME      = "guiName";
	public static final String GUI_ID        = "guiId";
	public static final String BASE_PARENT   = "baseParent";
	public static final String ACTION        = "action";
	public static final String BO_ID    = "boId"; 
	public static final String BO_NAME  = "boName";
	public static final String MODULE_ID   = "moduleId";
	public static final String MODULE_NAME = "moduleName";
}
