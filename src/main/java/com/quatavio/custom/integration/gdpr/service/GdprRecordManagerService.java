package com.quatavio.custom.integration.gdpr.service;

import com.quatavio.custom.integration.gdpr.GdprRecordManagerObject;
import com.quatavio.custom.integration.gdpr.GdprSearchResultObject;

import java.util.List;

public interface GdprRecordManagerService {

	/**
	 * This method processes an incoming GdprRecordManagerObject to manage gathering and dispensing
	 * data into the Database for a string search.   
	 * 
	 * @param gdprRecordManagerObject An instance of GdprRecordManagerObject containing the information needed to
	 * dispense the gathered data into the Database in the proper format.
	 */
	public void handleSystemStringSearch(GdprRecordManagerObject gdprRecordManagerObject);
	
	/**
	 * This method processes an incoming list of GdprSearchResultObjects to manage replacing a string 
	 * in a specific Database field (for string search - to delete).   
	 * 
	 * @param gdprRecordManagerObject An instance of GdprRecordManagerObject containing the information needed to
	 * dispense the gathered data into the Database in the proper format.
	 * @param gdprSearchResultObjects A list of GdprSearchResultObject instances containing the information of the instance
	 * to perform the replacement on.
	 */
	public void handleSystemStringReplaceFromSearchResults(GdprRecordManagerObject gdprRecordManagerObject, List<GdprSearchResultObject> gdprSearchResultObjects);
	
}
