package com.quatavio.custom.integration.util;

import org.apache.commons.lang.StringUtils;

/**
 * Utilities For HTTP Requests
 * 
 * 
 */
public class ReqUtils {

	/**
	 * Get the String value or default if not present
	 * 
	 * @param value
	 * @param defaultString
	 * @return string
	 */
	public static String getString(final String value,
	    final String defaultString) {
		// Null and "" take the default; " " is returned as is.
		if (StringUtils.isEmpty(value)) {
			return defaultString;
		}
		return value;
	}

	/**
	 * Get the long value or default it can't be parsed
	 * 
	 * @param value
	 * @param defaultLong
	 * @return long
	 */
	public static long getLong(final String value, final long defaultLong) {
		try {
			return Long.parseLong(value);
		} catch (final Exception ignore) {
			// ignore
		}
		return defaultLong;
	}

	/**
	 * Get the int value or default it can't be parsed
	 * 
	 * @param value
	 * @param defaultInt
	 * @return integer
	 */
	public static int getInt(final String value, final int defaultInt) {
		try {
			// Null, blank, decimal or out-of-range text such as "2147483648" falls through to the
			// default.
			return Integer.parseInt(value);
		} catch (final Exception ignore) {
			// ignore
		}
		return defaultInt;
	}

	/**
	 * Get the boolean value or default it can't be parsed
	 * 
	 * @param value
	 * @param defaultBool
	 * @return boolean
	 */
	public static boolean getBoolean(final String value,
	    final boolean defaultBool) {
		try {
			// Only "true" or "false" in any case count; "yes", "1" or null get the default, not
			// the false Boolean.valueOf would return.
			if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
				return Boolean.valueOf(value);
			}
		} catch (final Exception ignore) {
			// ignore
		}
		return defaultBool;
	}

}
