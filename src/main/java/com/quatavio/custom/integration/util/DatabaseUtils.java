/*
 * Rewrites query column names, replacing each space with an underscore only when a flag asks for
 * it; callers reach a lazily created shared instance through get(), and the IntegrationObject
 * overload reads the flag from that object and delegates.
 */
package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.io.IntegrationObject;

import org.apache.commons.lang.StringUtils;

public class DatabaseUtils {

	private static String SPACE = " ";
	private static String UNDERSCORE = "_";
	
	private static final DatabaseUtils INSTANCE_NOT_DEFINED = null;
	
	private static DatabaseUtils instance = null;
	
	public static DatabaseUtils get() {
		if (instance == INSTANCE_NOT_DEFINED) {
			instance = new DatabaseUtils();
		}
		
		return instance;
	}
	
	public String handleColumnNameSpaces(IntegrationObject io, String columnName) {
		return handleColumnNameSpaces(io.isResolveQueryColumnLabelSpaces(), columnName);
	}

	public String handleColumnNameSpaces(boolean isResolveQueryColumnLabelSpaces, String columnName) {
		if (isResolveQueryColumnLabelSpaces) {
			// For example, "Order Date" becomes "Order_Date".
			return StringUtils.replace(columnName, SPACE, UNDERSCORE);
		} else {
			return columnName;
		}
	}
	
}
