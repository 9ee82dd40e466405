package com.quatavio.custom.integration.gdpr.service;

import org.apache.commons.lang.StringUtils;

/**
 * This class is used to hold the information stored on an instance of GdprRecordManagerSearchCriteria.
 *
 * @see com.quatavio.custom.integration.gdpr.dao.GdprRecordManagerDaoImpl
 *
 */
public class GdprRecordManagerSearchCriteria {
	
	/**
	 * An instance of String representing the string used in the search.
	 */
	private String searchString;
	
	/**
	 * An instance of String representing the replacement string.
	 */
	private String replacementString;
	
	/**
	 * An instance of boolean that determines if the search is case sensitive.
	 */
	private boolean isCaseSensitive;
	
	/**
	 * An instance of boolean that determines the type of search.  Either "CONTAINS" or "EQUALS".
	 */
	private boolean isContains;

	/**
	 * This constructor provides simple object instantiation for the data members of the
	 * GdprRecordManagerSearchCriteria class.
	 * 
	 * @param searchString An instance of String representing the string to use search.
	 * @param replacementString An instance of String representing a replacement string,
	 * if needed.
	 * @param isCaseSensitive An instance of boolean to determine if the search is case
	 * sensitive or case insensitive.
	 * @param isContains An instance of boolean to determine if the search is to find a
	 *  search string in a field (contains) or identical to the entire field.
	 */
	public GdprRecordManagerSearchCriteria(String searchString, String replacementString, 
			boolean isCaseSensitive, boolean isContains) {
		if(StringUtils.isBlank(searchString)) {
			searchString = "";
		}
		this.searchString = searchString;
		if(StringUtils.isBlank(replacementString)) {
			replacementString = "";
		}
		this.replacementString = replacementString;
		this.isCaseSensitive = isCaseSensitive;
		this.isContains = isContains;
	}
	
	/**
	 * This method returns the data member 'searchString' to the caller of the method.
	 * 
	 * @return The data member 'searchString'.
	 */
	public String getSearchString() {
		return searchString;
	}
	
	/**
	 * This method returns the data member 'replacementString' to the caller of the method.
	 * 
	 * @return The data member 'replacementString'.
	 */
	public String getReplacementString() {
		return replacementString;
	}
	
	/**
	 * This method returns the data member 'isCaseSensitive' to the caller of the method.
	 * 
	 * @return True if this instance of GdprRecordManagerSearchCriteria is case sensitive.
	 */
	public boolean isCaseSensitive() {
		return isCaseSensitive;
	}
	
	/**
	 * This method returns the data member 'isContains' to the caller of the method.
	 * 
	 * @return True if this instance of GdprRecordManagerSearchCriteria is of the search
	 * type "CONTAINS".
	 */
	public boolean isContains() {
		return isContains;
	}
}
