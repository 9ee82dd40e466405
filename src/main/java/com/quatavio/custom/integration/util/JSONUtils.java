package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.DataMap.DefaultValuePair;
import com.quatavio.custom.integration.service.dao.QueryService;
import com.quatavio.custom.integration.service.query.QueryFilter;
import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.ContinuationToken;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/* this class converts a QuatavioResultSet to JSON representation.
 */
public class JSONUtils {

	/*
	 * - column names == header list
	 * - data (rows) == data list
	 */
	
	/*
	 * constants
	 */
	private static final String KEY_HEADER = "header";
	private static final String KEY_BO_ID = "boId";
	private static final String KEY_REC_ID = "recordId";
	
	private static final String KEY_TOTAL_ROWS = "totalRows";
	private static final String KEY_DATA = "data";
	private static final String KEY_CONTINUE_TOKEN = "continueToken";
	private static final String KEY_COLOR = "color";
	private static final String KEY_ERROR = "error";
	private static final String ZERO_RESULTS_FOUND = "Zero results found.";
	
	private static Logger log = Logger.getLogger(JSONUtils.class);
	
	/**
	 * Maps both threshold color codes and threshold icon paths to one color name, so either source
	 * gives the same "color" value.
	 */
	private static final Map<String, String> THRESHOLD_COLOR_MAP;

	/**
	 * Appended to each label for its localized display column, so "Name" gets a second header
	 * "Name_DISPLAY".
	 */
	private static final String LOCALIZED_LABEL_SUFIX = "_DISPLAY";
	private static final boolean METRIC = true;
	private static final boolean NOT_METRIC = false;
	
	/*
	 * static initializer to init color code / iconURL -> color map
	 */
	static {
		THRESHOLD_COLOR_MAP = new HashMap<String, String>();
		THRESHOLD_COLOR_MAP.put("#8C2C0E", "red");
		THRESHOLD_COLOR_MAP.put("/images/threshold_Negative.gif", "red");
		THRESHOLD_COLOR_MAP.put("#FFFF66", "yellow");
		THRESHOLD_COLOR_MAP.put("/images/threshold_Caution.gif", "yellow");
		THRESHOLD_COLOR_MAP.put("#96A634", "green");		
		THRESHOLD_COLOR_MAP.put("/images/threshold_Positive.gif", "green");
	}
	/*
	 * The query results as JSON can either be regular, or localized.
	 */
	public static enum QueryResultsType {LOCALIZED,NOT_LOCALIZED};

	
	/**
	 * Perform the query in QUATAVIO and format the results as a JSON string.
	 * 
	 * Note:  the JSONObject is a general object, and does not have a specific root object.  To add
	 * a rootObject name use:
	 * 
	 * 		jo.put("rootObjectTag", json.getJSONArray("data"));
	 * 
	 * @param client the QuatavioWS
	 * @param query the QuatavioQuery
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getQueryAsJSON(QuatavioWS client, QuatavioQuery query) throws Exception {
		QueryService qs = new QueryService(client);
		QuatavioResultSet trs = qs.queryForRecords("calling query["+query.getQueryName()+"]",query);
		return resultSetToJson(trs,null,null);
	}
	
	/**
	 * Perform the LOCALIZED query in QUATAVIO and format the results as a JSON string.
	 * 
	 * 
	 * @param client the QuatavioWS
	 * @param query the QuatavioQuery
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getQueryLocalizedAsJSON(QuatavioWS client, QuatavioQuery query) throws Exception {
		QueryService qs = new QueryService(client);
		QuatavioResultSet trs = qs.queryForRecords("calling query["+query.getQueryName()+"]",query);
		return resultSetLocalizedToJson(trs,RECORD_IDS_NOT_DEFINED,NO_DEBUG,DATA_MAP_NOT_DEFINED);
	}

	
	/**
	 * Perform the query in QUATAVIO and format the results as a JSON string.
	 * Note this is a Metric query. Metric queries aggregate column values.
	 * 
	 * Note:  the JSONObject is a general object, and does not have a specific root object.  To add
	 * a rootObject name use:
	 * 
	 * 		jo.put("rootObjectTag", json.getJSONArray("data"));
	 * 
	 * @param client the QuatavioWS
	 * @param query the QuatavioQuery
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getMetricQueryAsJSON(QuatavioWS client, QuatavioQuery query) throws Exception {
		// This changes the caller's query object, which stays metric after this call.
		query.setMetric(METRIC);
		QueryService qs = new QueryService(client);
		QuatavioResultSet trs = qs.queryForRecords("calling query["+query.getQueryName()+"]",query);
		return resultSetToJson(trs,null,null);
	}

	/**
	 * Perform the query in QUATAVIO and format the results as a JSON string.  It is messy,
	 * and puts the error in the JSON root.
	 * 
	 * @param response the Servlet Response to print to
	 * @param client the QuatavioWS
	 * @param moduleName ie: Location
	 * @param businessObjectName ie: triBuilding
	 * @param queryName ie: SK Hotels
	 * @param queryFilters pass as many as one needs or null
	 * @param max the number of records you want back
	 * @throws Exception
	 */	
	public void getQueryAsJSONAndPrint(HttpServletResponse response,QuatavioWS client, 
			String moduleName,String businessObjectName, String queryName, QueryFilter[] queryFilters, 
			int max) throws Exception {
		JSONUtils.print(response, getQueryAsJSON(client, moduleName, businessObjectName, queryName, queryFilters, max));
	}

	/**
	 * Perform the METRIC query in QUATAVIO and format the results as a JSON string.  It is messy,
	 * and puts the error in the JSON root.
	 * 
	 * @param response the Servlet Response to print to
	 * @param client the QuatavioWS
	 * @param moduleName ie: Location
	 * @param businessObjectName ie: triBuilding
	 * @param queryName ie: SK Hotels
	 * @param queryFilters pass as many as one needs or null
	 * @param max the number of records you want back
	 * @throws Exception
	 */	
	public void getMetricQueryAsJSONAndPrint(HttpServletResponse response,QuatavioWS client, 
			String moduleName,String businessObjectName, String queryName, QueryFilter[] queryFilters, 
			int max) throws Exception {
		JSONUtils.print(response, getMetricQueryAsJSON(client, moduleName, businessObjectName, queryName, queryFilters, max));
	}
	
	/**
	 * Perform the query in QUATAVIO and format the results as a JSON string to the HTTPServletResponse
	 * 
	 * @param response the Servlet Response to print to
	 * @param client the QuatavioWS
	 * @param continuationToken the ContinuationToken
	 * @param isDynamic the boolean of whether or not fields to return should be dynamic
	 * @throws IOException
	 * @throws Exception
	 */
	public void getQueryAsJSON(HttpServletResponse response, QuatavioWS client, ContinuationToken continuationToken, boolean isDynamic) throws IOException, Exception {
		QueryService qs = new QueryService(client);
		// Continues an earlier query from its token. The result is never localized and collects no
		// record ids.
		JSONObject json = resultSetToJson(qs.queryForResultSet(continuationToken, isDynamic),null, null);
		print(response,json);
	}
	
	
	/**
	 * Perform the METRIC query in QUATAVIO and format the results as a JSON string to the HTTPServletResponse
	 * 
	 * @param response the Servlet Response to print to
	 * @param client the QuatavioWS
	 * @param continuationToken the ContinuationToken
	 * @throws IOException
	 * @throws Exception
	 */
	
	public void getMetricQueryAsJSON(HttpServletResponse response, QuatavioWS client, ContinuationToken continuationToken) throws IOException, Exception {
		QueryService qs = new QueryService(client);
		JSONObject json = resultSetToJson(qs.queryForMetricResultSet(continuationToken),null, null);
		print(response,json);
	}
	
	
	
	/**
	 * Perform the query in QUATAVIO and format the results as a JSON string.
	 * 
	 * Note:  the JSONObject is a general object, and does not have a specific root object.  To add
	 * a rootObject name use:
	 * 
	 * 		jo.put("rootObjectTag", json.getJSONArray("data"));
	 * 
	 * @param client the QuatavioWS
	 * @param moduleName ie: Location
	 * @param businessObjectName ie: triBuilding
	 * @param queryName ie: SK Hotels
	 * @param queryFilters pass as many as one needs or null
	 * @param max the number of records you want back
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getQueryAsJSON(QuatavioWS client, String moduleName, String businessObjectName, String queryName, QueryFilter[] queryFilters, int max) throws Exception {
		return getQueryAsJSON(client, moduleName, businessObjectName, queryName, queryFilters, max, NOT_METRIC);		
	}
	
	/**
	 * Perform the METRIC query in QUATAVIO and format the results as a JSON string.
	 * 
	 * Note:  the JSONObject is a general object, and does not have a specific root object.  To add
	 * a rootObject name use:
	 * 
	 * 		jo.put("rootObjectTag", json.getJSONArray("data"));
	 * 
	 * @param client the QuatavioWS
	 * @param moduleName ie: Location
	 * @param businessObjectName ie: triBuilding
	 * @param queryName ie: SK Hotels
	 * @param queryFilters pass as many as one needs or null
	 * @param max the number of records you want back
	 * @return JSONObject
	 * @throws Exception
	 */
	public JSONObject getMetricQueryAsJSON(QuatavioWS client, String moduleName, String businessObjectName, String queryName, QueryFilter[] queryFilters, int max) throws Exception {
		return getQueryAsJSON(client, moduleName, businessObjectName, queryName, queryFilters, max, METRIC);		
	}
	
	
	/**
	 * Private helper method to perform the query in QUATAVIO and format the results as a JSON string.
	 * 
	 * Note:  the JSONObject is a general object, and does not have a specific root object.  To add
	 * a rootObject name use:
	 * 
	 * 		jo.put("rootObjectTag", json.getJSONArray("data"));
	 * 
	 * @param client the QuatavioWS
	 * @param moduleName ie: Location
	 * @param businessObjectName ie: triBuilding
	 * @param queryName ie: SK Hotels
	 * @param queryFilters pass as many as one needs or null
	 * @param max the number of records you want back
	 * @return JSONObject
	 * @throws Exception
	 */
	private JSONObject getQueryAsJSON(QuatavioWS client, String moduleName, String businessObjectName, String queryName, QueryFilter[] queryFilters, int max, boolean isMetric) throws Exception {
		QuatavioQuery query = new QuatavioQuery();
		query.setModuleName(moduleName);
		query.setBoNames(new String[] { businessObjectName });
		query.setQueryName(queryName);
		query.setSize(max);
		// Queries built here are never dynamic. queryFilters may be null, and max is passed as the
		// query size.
		query.setDynamic(false);
		query.setMetric(isMetric);
				
		if(queryFilters != null){
			for(QueryFilter qf  : queryFilters){
				query.addFilter(qf);
			}
		}
		QueryService qs = new QueryService(client);

		QuatavioResultSet trs = qs.queryForRecords("calling query["+queryName+"]",query);
		return resultSetToJson(trs,null,null);
	}

	
	
	
	/*
	 * JSONObject
	 *
	 * - header list == column names
	 * - data list ==  list of rows
	 * - totalRows == the total # of rows that match the query
	 * - continueToken == the continuation token if more rows exist
	 */
	public static final boolean NO_DEBUG = false;
	private static final List<Long> RECORD_IDS_NOT_DEFINED = null;
	private static final DataMap DATA_MAP_NOT_DEFINED = null;
		
	public JSONObject resultSetLocalizedToJson_(QuatavioResultSet trs, List<Long> recordIds, boolean debug, DataMap dataMap)
	throws Exception {
		return (resultSetLocalizedToJson(trs, recordIds, debug, dataMap));
	}

	/**
	 * Converts the QuatavioResultset to JSON
	 * 
	 * @param trs QuatavioResultSet
	 * @param recordIds List<Long> to hold results
	 * @param debug boolean
	 * @param dataMap DataMap
	 * @return <code>JSONObject</code>
	 * @throws Exception
	 */
	public static JSONObject resultSetLocalizedToJson(QuatavioResultSet trs, List<Long> recordIds, boolean debug, DataMap dataMap) throws Exception {
		return resultSetToJson(trs, recordIds, debug, dataMap, QueryResultsType.LOCALIZED);
	}
		
	public static JSONObject resultSetToJson(QuatavioResultSet trs, List<Long> recordIds, boolean debug, DataMap dataMap) throws Exception {
		return resultSetToJson(trs, recordIds, debug, dataMap, QueryResultsType.NOT_LOCALIZED);
	}
	
	private static JSONObject resultSetToJson(QuatavioResultSet trs, List<Long> recordIds, boolean debug, DataMap dataMap,
			QueryResultsType queryResultsType) throws Exception {
		JSONObject json = null;
		// Null or empty results give an object with only the error key: no header, data, totalRows
		// or continueToken.
		if((trs == null) || trs.getResultSize() == 0){
			json = new JSONObject();
			json.put(KEY_ERROR, ZERO_RESULTS_FOUND);
			return json;
		}
		JSONArray jsonRows = new JSONArray();
		JSONArray headerList = new JSONArray();
		List<QuatavioRow> rows = null;
		// next() is called only once here, so only the rows it loads are converted. If it returns
		// false, rows stays null and null is returned, not an error object.
		if(trs.next()){
			rows = trs.getRows();
		}
		/*
		 * add ROWS
		 */
		if(rows != null){
			json = new JSONObject();
			ContinuationToken ct = trs.getContinuationToken();
			// With no continuation token the key is still present, set to the empty string, so
			// callers can always read it.
			String token = "";
			if (null != ct) {
				token = ct.getTokenString();
			}
			json.put(KEY_CONTINUE_TOKEN,token);
			for (QuatavioRow tr : rows) {
				// ADD HEADER 
				json = processHeader(json, headerList, tr, dataMap, queryResultsType);
				// NOW make column names
				jsonRows.add(getColumns(headerList, tr, dataMap, queryResultsType));
				/*
				 * add the recordId to an optional recordId array list.
				 */
				if(null != recordIds){
					// recordIds, when given, is filled in row order, alongside the data array.
					recordIds.add(tr.getRecordId());
				}
			}
			ClassLoaderUtils.Log("added ["+ jsonRows.size() +"] rows, with ct["+json.get(KEY_CONTINUE_TOKEN)+"]", log, debug);
			json.put(KEY_DATA,jsonRows);
			// This is the total that matches the query, which can be more than the number of rows
			// in data when a continuation token is returned.
			json.put(KEY_TOTAL_ROWS,trs.getTotalResults());
		}
		return json;
	}	

	
	public JSONObject resultSetToJson_(QuatavioResultSet trs, List<Long> recordIds, DataMap dataMap) throws Exception {
		return(resultSetToJson(trs, recordIds, dataMap));
	}
	
	/**
	 * Converts the QuatavioResultSet to JSON
	 * 
	 * @param trs QuatavioResultSet
	 * @param recordIds List<Long> to hold the recordIds
	 * @param dataMap DataMap
	 * @return <code>JSONObject</code>
	 * @throws Exception
	 */
	public static JSONObject resultSetToJson(QuatavioResultSet trs, List<Long> recordIds, DataMap dataMap) throws Exception {
		return resultSetToJson(trs,recordIds,NO_DEBUG,dataMap);
	}
	
	
	/**
	 * Takes a Row and returns a JSONObject
	 * 
	 * @param row the QuatavioRow
	 * @param map the datamap
	 * @return <code>JSONObject</code>
	 * @throws JSONException
	 */
	public static JSONObject resultSetRowToJson(QuatavioRow row, boolean debug, DataMap map) throws JSONException {
		JSONObject json = new JSONObject();
		// A row with no values gives only the error key.
		if((row == null) || (row.getValues().size() == 0)){
			json.put(KEY_ERROR,ZERO_RESULTS_FOUND);
			return json;
		}
		JSONArray jsonRows = new JSONArray();
		JSONArray headerList = new JSONArray();
		// ADD HEADER
		json = processHeader(json, headerList, row, null);
		// NOW make column names
		jsonRows.add(getColumns(headerList, row, map));
		json.put(KEY_DATA, jsonRows);
		ClassLoaderUtils.Log("converted row to json["+json.toString()+"]", log, debug);
		return json;
	}	

	/*
	 * PRIVATE HELPER METHODS
	 */
	/**
	 * Get a row of the data from the columns QuatavioRow
	 * 
	 * @param headerList JSONArray  the column header names
	 * @param tr QuatavioRow
	 * @param dataMap DataMap
	 * @return <code>JSONObject</code>
	 * @throws JSONException
	 */
	private static JSONObject getColumns(JSONArray headerList, QuatavioRow tr, DataMap dataMap) throws JSONException {
		return getColumns(headerList, tr, dataMap, QueryResultsType.NOT_LOCALIZED);		
	}
		
	/**
	 * Columns are matched to headerList by position: j walks the header while i walks the values,
	 * so the header must come from a row with the same column order. When LOCALIZED, j moves two
	 * slots per value (the raw value, then its display value), matching the label / label_DISPLAY
	 * pairs written by processHeader. For example, with labels A and B the header is A, A_DISPLAY,
	 * B, B_DISPLAY, and value index 1 lands on header index 2.
	 */
	private static JSONObject getColumns(JSONArray headerList, QuatavioRow tr, DataMap dataMap,
			QueryResultsType queryResultsType) throws JSONException {
		JSONObject columns = new JSONObject();
		/*
		 *  these are required and are already returned from our queries
		 */
		columns.put(KEY_REC_ID, tr.getRecordId());
		columns.put(KEY_BO_ID,tr.getBoId());
		List<QuatavioRow.Data> dataColumns = tr.getDataList();
		int i = 0;
		int j = 0;
		for (String value : tr.getValues()) {
			columns.put(headerList.get(j), ReqUtils.getString(value, ""));
			j++;
			// the following will handle a color row if present, otherwise ignore
			handleThresholdColorFromCode(columns,
					dataColumns.get(i).getThresholdRangeColor(), 
					dataColumns.get(i).getThresholdRangeIconUrl());
			/*
			 *  Only proccess the "display" values if we are LOCALIZED
			 *  otherwise we ignore those values.
			 */
			if(queryResultsType.equals(QueryResultsType.LOCALIZED)){
				columns.put(headerList.get(j), ReqUtils.getString(tr.getDisplayValues().get(i),""));
				j++;	
			}
			i++;
		}
		// get the datamap and add the default values
		if (null != dataMap) {
			List<DefaultValuePair> defaultValues = dataMap.getDefaultValues();
			// Default values are added after the data columns, in the same order as their names
			// are appended to the header. Because put replaces keys, a default whose name matches
			// a column label overwrites that column's value.
			for (DefaultValuePair pair : defaultValues) {
				columns.put(pair.getName(), pair.getValue());
			}
		}
		return columns;
	}


	/**
	 * Adds the threshold color to the columns if the color code or the icon url is a known one.
	 * 
	 * @param columns JSONObject
	 * @param colorCode coded of threshold color
	 * @param iconUrl String url with a code in it for color threshold
	 * @throws JSONException
	 */
	private static void handleThresholdColorFromCode(JSONObject columns, String colorCode, String iconUrl) throws JSONException {
		/*
		 *  First we try the color code before we resort to the icon url
		 */
		if(StringUtils.isNotBlank(colorCode) && 
			    THRESHOLD_COLOR_MAP.containsKey(colorCode)) {
			 columns.put(KEY_COLOR,THRESHOLD_COLOR_MAP.get(colorCode));
		} else if(StringUtils.isNotBlank(iconUrl) &&
				  THRESHOLD_COLOR_MAP.containsKey(iconUrl)) {
			 columns.put(KEY_COLOR,THRESHOLD_COLOR_MAP.get(iconUrl));
		}
	}
	
	
	
	
	/**
	 * For each row create a header list object
	 * @param header the JSONObject
	 * @param headerList the JSON array  the column header names
	 * @param tr the QuatavioRow
	 * @param dataMap the DataMap
	 * @return <code>JSONObject</code>
	 * @throws JSONException
	 */
	private static JSONObject processHeader(JSONObject header, JSONArray headerList, QuatavioRow tr, DataMap dataMap) throws JSONException {
		return processHeader(header, headerList, tr, dataMap, QueryResultsType.NOT_LOCALIZED);
	}
	
	private static JSONObject processHeader(JSONObject header, JSONArray headerList, QuatavioRow tr, DataMap dataMap,
			QueryResultsType queryResultsType) throws JSONException {

		/*
		 * Don't add the REC_ID and BO_ID
		 */
		if (headerList == null) {headerList = new JSONArray();}
		// Only the first row fills the header. Later rows find a non-empty list and return the
		// object unchanged, so every row is assumed to share the first row's columns. recordId and
		// boId are never part of the header.
		if (headerList.size() == 0) {
			
			for (QuatavioRow.Data h : tr.getDataList()) {
				headerList.add(h.getLabel());
				if(queryResultsType.equals(QueryResultsType.LOCALIZED)){
					headerList.add(h.getLabel()+LOCALIZED_LABEL_SUFIX);				
				}
			}
			// get the datamap and add the default values
			if (null != dataMap) {
				List<DefaultValuePair> defaultValues = dataMap.getDefaultValues();
				for (DefaultValuePair pair : defaultValues) {
					headerList.add(pair.getName());
				}
			}
			header.put(KEY_HEADER, headerList);
		}
		return header;
	}	

	
	/**
	 * Prints the JSONObject to the HttpServletResponse
	 * @param formatted indicate whether to have the JSON identing
	 * @param response HttpServletResponse the response object
	 * @param json JSONObject the object to print to screen
	 * @param debug 
	 * @throws IOException
	 */	
	public static void print(boolean formatted, HttpServletResponse response, 
			JSONObject json, boolean debug) throws IOException, JSONException {
		// The writer is closed in finally, so nothing more can be written to this response after
		// printing. A null object is sent as an error object, not as an empty body.
		response.setContentType("application/json");
		PrintWriter out = response.getWriter();
		try {
			String s;
			if(null == json){
				json = new JSONObject();
				json.put(KEY_ERROR,"JSONObject is null");
			}
			s = json.write(formatted);
			ClassLoaderUtils.Log("returning ["+s+"]", log, debug);
			out.print(s);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	public void prettyPrint_(HttpServletResponse response, JSONObject json) throws IOException, JSONException {
		prettyPrint(response, json);
	}

	/**
	 * Print the JSONObject to Screen with Identation
	 * @param response HttpServletResponse
	 * @param json JSONOject
	 * @throws IOException
	 */
	public static void prettyPrint(HttpServletResponse response, JSONObject json) throws IOException, JSONException {
		prettyPrint(response, json, NO_DEBUG);
	}
	
	public static void prettyPrint(HttpServletResponse response, JSONObject json, boolean debug) throws IOException, JSONException {
		print(true,response,json,debug);
	}

	public void print_(HttpServletResponse response, JSONObject json) throws IOException, JSONException {
		print( response,  json);		
	}

	
	/**
	 * Prints the JSONObject to the HttpServletResponse
	 * @param response HttpServletResponse the response object
	 * @param json JSONObject the object to print to screen
	 * @throws IOException
	 */
	public static void print(HttpServletResponse response, JSONObject json)
			throws IOException, JSONException {
		print(false,response,json, NO_DEBUG);
	}

	/**
	 * Prints the JSONArray to the HttpServletResponse
	 * @param response HttpServletResponse 
	 * @param json JSONArray
	 * @param debug boolean
	 * @throws IOException
	 */
	public static void print(HttpServletResponse response, JSONArray json, boolean debug)
			throws IOException {
		// Closes the writer like the JSONObject version, but there is no null check on json here.
		response.setContentType("application/json");
		PrintWriter out = response.getWriter();
		try {
			String s;
			s = json.toString();
			ClassLoaderUtils.Log("returning ["+s+"]", log, debug);
			out.print(s);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}	

	/**
	 * Prints the JSONArray to the HttpServletResponse
	 * @param response HttpServletResponse 
	 * @param json JSONArray
	 * @throws IOException
	 */
	public static void print(HttpServletResponse response, JSONArray json) throws IOException {
		print(response, json, NO_DEBUG);
	}	

	/**
	 * Get an object from the given JSONObject
	 * @param json JSONObject 
	 * @param xPath String
	 * @return <code>Object</code>
	 * @throws PathNotFoundException 
	 * @throws org.apache.commons.json.JSONException 
	 */	
	public static Object getJSONPathValue(JSONObject json, String xPath) throws PathNotFoundException {
		// A null path returns the empty string, not null.
		if (null == xPath) {return "";} // safe no pointer exception
		try {
			return processPathPart(json, getList(xPath));
		} catch (JSONException e) {
			throw new PathNotFoundException(e.getLocalizedMessage()+": ["+xPath+"]. ",e);
		}
	}
	
	/**
	 * Get an object from the given JSONObject
	 * @param jsonString String the Json object
	 * @param xPath String such as data[0].id
	 * @return Object or null
	 * @throws PathNotFoundException after the parse fails
	 * @throws org.apache.commons.json.JSONException when the string is malformed JSON.
	 */	
	public static Object getJSONPathValue(String jsonString, String xPath) throws PathNotFoundException, JSONException {
		JSONObject json = new JSONObject(jsonString);
		return getJSONPathValue(json, xPath);
	}

	private static LinkedList<String> getList(String xPath){
		// Splits on literal dots, so keys that contain a dot cannot be reached.
		String[] pathParts = xPath.split("\\.");
		LinkedList<String> list = new LinkedList<String>();
		for (String p : pathParts){ 
			list.add(p);
		}
		return list;
	}

	/**
	 * Consumes pathParts from the front as it recurses. For example, "data[0].id" becomes
	 * [data[0], id]: fetch array "data", take element 0, then read "id" from it. A segment reads
	 * only its first [n], so a[1][2] uses index 1. A non-numeric index throws
	 * NumberFormatException, and a non-object along the way throws ClassCastException. Neither is
	 * turned into PathNotFoundException.
	 */
	private static Object processPathPart(JSONObject json, LinkedList<String> pathParts) throws JSONException {
		if(null == json) {
			throw new JSONException("Could not find object at specified path.");
		}
		int index = 0;
		String orig = pathParts.get(0);
		String s = orig;
		if (s.contains("[")) { // FOUND AN ARRAY...
			s = s.substring(0, s.indexOf("["));
			index = Integer.valueOf(orig.substring((orig.indexOf("[")+1), orig.indexOf("]")));
			JSONArray ja = json.getJSONArray(s);
			pathParts.remove(0);
			if (pathParts.isEmpty()) {
				return ja.get(index);
			}
			return processPathPart((JSONObject) ja.get(index), pathParts);
		}
		// An intermediate segment must hold a JSONObject. A missing one gives null, which the next
		// call reports as a JSONException.
		if(1 < pathParts.size()){ // more objects to process...
			JSONObject j = (JSONObject) json.get(s);
			pathParts.remove(0);
			return processPathPart(j, pathParts);
		}
		return json.get(s);
	}


}
