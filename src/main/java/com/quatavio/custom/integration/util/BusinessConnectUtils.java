package com.quatavio.custom.integration.util;

/**
 * Util methods to handle tasks within Business Connect
 * 
 */
public class BusinessConnectUtils {

	/**
	 * Converts an array to a delimited String formatted so a FilterSet can
	 * understand it
	 * 
	 * @param values
	 *            the values to go through
	 * @return a String in the format 'item1', 'item2', 'item3', ...
	 */
	public static String toQueryFilterString(Object[] values) {
		StringBuilder sb = new StringBuilder();
		for (Object item : values) {
			if (item != null) {
			  String value = item.toString().trim();
			  /***
			   * Values that contain a single-quote are escaped by doubling the
			   * single-quote.
			   */
			  if(value.contains("'")){
			    value = value.replace("'", "''").trim();
			  }
				sb.append("'").append(value).append("', ");
			}
		}
		// Remove the last comma and space
		int index = sb.lastIndexOf(", ");
		if (index > 1) {
			sb.replace(index, sb.length(), "");
		}
		return sb.toString();
	}

}
