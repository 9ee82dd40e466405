/*
 * Runs queries through a QuatavioWS client and turns the responses into row sets. The first-page
 * queryForRecords picks one client call from the query's flags: a dynamic query, a localized or
 * plain named multi-object query, or a named metric query. It wraps the response in a
 * QueryResultWrapper, logs a record count and fills a QuatavioResultSet bound to the same client.
 * The continuation-token methods fetch later pages through the matching ...Continue call; the
 * token is never inspected, so callers must repeat the dynamic or metric choice they made for the
 * first page.
 */
package com.quatavio.custom.integration.service.dao;

import com.quatavio.custom.integration.service.query.QuatavioQuery;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.wrapper.QueryResponseHelperWrapper;
import com.quatavio.custom.integration.service.query.wrapper.QueryResultWrapper;
import com.quatavio.custom.integration.util.ClassLoaderUtils;
import com.quatavio.ws.QuatavioWS;
import com.quatavio.ws.dto.AssociationFilter;
import com.quatavio.ws.dto.ContinuationToken;
import com.quatavio.ws.dto.DisplayLabel;
import com.quatavio.ws.dto.FieldSortOrder;
import com.quatavio.ws.dto.Filter;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

/**
 * QueryService queries records from QUATAVIO
 * 
 */
public final class QueryService {
	private org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(QueryService.class);
	/**
	 * NOT_METRIC, METRIC and NOT_DYNAMIC name the boolean arguments of the private continuation
	 * overloads, so the public wrappers read by intent.
	 */
	private static final boolean NOT_METRIC = false;
	private static final boolean METRIC = true;
	private static final boolean NOT_DYNAMIC = false;
	/**
	 * Compared case-insensitively with the type string returned by getNamedQueryType in
	 * isMetricQuery.
	 */
	private static final String TYPE_METRIC = "Metric";
	private QuatavioWS client; 
	/**
	 * Passed to every ClassLoaderUtils.Log call here; the one-argument constructor leaves it
	 * false.
	 */
	private boolean debug = false; 

	/**
	 * @param client
	 *            The client used to connect to QUATAVIO
	 */
	public QueryService(QuatavioWS client) {
		this.client = client;
	}
	
	public QueryService(QuatavioWS client, boolean debug) {
		this.client = client;
		this.debug = debug;
	}

	/**
	 * This creates a QuatavioResultSet object which controls iterating over the rows
	 * of the result set. The QuatavioResultSet can be used to access a rowset including columns, 
	 * rowIds, and cells.
	 * 
	 * @param queryIdentifier  queryIdentifer can be used for log statements; usually the query name
	 * @param query the QuatavioQuery
	 * 
	 * @throws Exception
	 *             If any failure occurs within this method
	 */
	public QuatavioResultSet queryForRecords(String queryIdentifier, QuatavioQuery query) throws Exception {
		// Stays null when no query runs (a dynamic query with no display fields, or a named query
		// with a blank name), and then the returned result set is never populated.
		QueryResultWrapper qrw = null;
		// Created before any query runs, so the caller always receives a result set, even an empty
		// one.
		QuatavioResultSet trs = new QuatavioResultSet(client);
		ClassLoaderUtils.Log(query.toSoapString(), log, debug);
		
		if (query.isDynamic()) {
            
		    String projectName = query.getProject();
	        String moduleName = query.getModuleName();
	        String[] objectTypeNames = query.getBoNames();
	        String[] guiNames = query.getGuiNames();
	        String associatedModuleName = query.getAssociatedModuleName();
	        String associatedObjectTypeName = query.getAssociatedBoName();
	        int projectScope = query.getDataScope();
	        DisplayLabel[] displayFields = query.getDisplayFields();
	        DisplayLabel[] associatedDisplayFields = query.getAssociatedDisplayFields();
	        FieldSortOrder[] fieldSortOrders = query.getFieldSortOrders();
	        Filter[] filters = query.getFilters();
	        AssociationFilter[] associationFilters = query.getAssociatedFilters();
	        int start = query.getStart();
	        int maximumResultCount = query.getSize();
	       
			// Key section and key field are copied onto the result set before the query runs, in
			// both branches.
			trs.setKeySection(query.getKeySection());
			trs.setKeyField(query.getKeyField());    
	        
			// Only this branch marks the result set dynamic; the named branch leaves that flag
			// unchanged.
			trs.setDynamic(true);
			
	        // At least one display field is required before running a dynamic query
	        if (null == displayFields || displayFields.length == 0) {
	            // Nothing is thrown here: the problem is only logged and qrw stays null, so the
	            // caller gets an empty result set.
	            ClassLoaderUtils.Log("There must be at least one dynamic field specified to execute a query.", log, debug);
	        } else {
	            Object dynamicQueryResults = client.runDynamicQuery(
	                projectName,
	                moduleName, 
	                objectTypeNames,
	                guiNames,
	                associatedModuleName, 
	                associatedObjectTypeName, 
	                projectScope,
	                displayFields, 
	                associatedDisplayFields,
	                fieldSortOrders, 
	                filters, 
	                associationFilters,
	                start,
	                maximumResultCount
	            );
	            // A null dynamic response is checked here; the named branches pass the client's
	            // response to QueryResultWrapper without such a check.
	            qrw = dynamicQueryResults == null ? null : new QueryResultWrapper(dynamicQueryResults);
	        }
	    } else {
	        
            String projectName = query.getProject();
            String moduleName = query.getModuleName();
            String[] objectTypeNames = query.getBoNames();
            // Only the first object type name is used for named queries and any others are
            // ignored; a null or empty array leaves object null and it is passed on as is.
            String object = null;
            if (objectTypeNames != null && objectTypeNames.length > 0) {
                object = objectTypeNames[0];
            }
            String queryName = query.getQueryName();
            Filter[] filters = query.getFilters();
            int start = query.getStart();
            int maximumResultCount = query.getSize();
            
			trs.setKeySection(query.getKeySection());
			trs.setKeyField(query.getKeyField());    
            
            // A null or blank query name skips the call entirely, without an error.
            if (StringUtils.isNotBlank(queryName)) {
                if (!query.isMetric()) {
                    Object multiBoQueryResults;
                    // Localized queries go through reflection, which falls back to the plain call.
                    if(query.isLocalized()){
                        multiBoQueryResults = executeRunNamedQueryMultiBoLocalizedMethod(projectName, moduleName, object, queryName, filters, start, maximumResultCount);
                    } else {
                        multiBoQueryResults = client.runNamedQueryMultiBo(projectName, moduleName, object, queryName, filters, start,
                                maximumResultCount);
                    }
                    qrw = new QueryResultWrapper(multiBoQueryResults);
                } else {
                    // Unlike the multi-object call, the metric call takes no project name and uses
                    // the metric filters and groupBy instead of getFilters.
                    qrw = new QueryResultWrapper(client.runNamedMetricQuery(moduleName, object, queryName, query.getMetricQueryFilters(),
                            query.getGroupBy(), start, maximumResultCount));
                }
            }
        }
        
        if (null != qrw) {
            // When helper wrappers are present, their count is logged with the optional identifier
            // prefix; otherwise the wrapper's total result count is logged.
            QueryResponseHelperWrapper[] qrhs = qrw.getQueryResponseHelperWrappers();
            if (qrhs!=null) {
                int length = qrhs.length; 
                ClassLoaderUtils.Log((queryIdentifier==null ? "" : queryIdentifier+":: ") + length + " records retrieved from QUATAVIO.", log, debug);
            } else {
                ClassLoaderUtils.Log( qrw.getTotalResults() + " total records retrieved from QUATAVIO.", log, debug);
            }
        	// Rows are filled only when a query actually ran.
        	trs.populateRowSet(qrw);
        }

        return trs;
    }

    /**
     * Runs runNamedQueryMultiBoLocalized(String, String, String, String, Filter[], int, int) through
     * reflection. If the client does not provide that method or the call fails, falls back to
     * {@link QuatavioWS#runNamedQueryMultiBo(java.lang.String, java.lang.String, java.lang.String, java.lang.String, Filter[], int, int)}.
     * 
     * @return the query response
     * @throws Exception 
     */
    private Object executeRunNamedQueryMultiBoLocalizedMethod(String projectName, String moduleName, String object, String queryName,
            Filter[] filters, int start, int maximumResultCount) throws Exception {
        Object response;
        try {
            // The types must match the target signature exactly: four Strings, a Filter array and
            // two primitive ints. Boxed Integer would not match.
            @SuppressWarnings("rawtypes")
            Class[] queryParams = new Class[7]; 
                queryParams[0] = String.class;
                queryParams[1] = String.class;
                queryParams[2] = String.class;
                queryParams[3] = String.class;
                queryParams[4] = Filter[].class;
                queryParams[5] = int.class;
                queryParams[6] = int.class;
                
            Class clientClass = client.getClass();
            // getMethod searches the runtime class of client and finds only public methods. So an
            // implementation that offers this method is found even if the QuatavioWS type does not
            // declare it.
            Method runNamedQueryMultiBoLocalizedMethod = clientClass.getMethod("runNamedQueryMultiBoLocalized",queryParams);
            response = runNamedQueryMultiBoLocalizedMethod.invoke(client, projectName, moduleName, object, queryName, filters, start, maximumResultCount);  
        } catch (Exception e) {
            response = client.runNamedQueryMultiBo(projectName, moduleName, object, queryName, filters, start,
                    maximumResultCount);
        }
    
        return response;
    }


    /**
     * 
     * @param moduleName
     * @param object
     * @param queryName
     * @return true if the named query is a metric query, otherwise false.
     * @throws Exception 
     */
    public boolean isMetricQuery(String moduleName, String object, String queryName) throws Exception{
        String namedQueryType = client.getNamedQueryType(moduleName, object, queryName);
        // A null type gives false, because equalsIgnoreCase returns false for a null argument.
        // "metric" or "METRIC" gives true.
        return TYPE_METRIC.equalsIgnoreCase(namedQueryType);
    }
    
    /**
     * 
     * @param continuationToken
     * 
     * @throws Exception
     *             If any failure occurs within this method
     */

    public QueryResultWrapper queryForRecords(ContinuationToken continuationToken, boolean isDynamic) throws Exception {
    	// Non-metric continuation: dynamic or named multi-object, depending on the flag.
    	return queryForRecords(continuationToken, isDynamic, NOT_METRIC);
    }

    public QueryResultWrapper queryForMetricRecords(ContinuationToken continuationToken) throws Exception {
    	// A metric continuation is always run as non-dynamic.
    	return queryForRecords(continuationToken,  NOT_DYNAMIC, METRIC);
    }
    
    private QueryResultWrapper queryForRecords(ContinuationToken continuationToken, boolean isDynamic, boolean isMetric) throws Exception {
        QueryResultWrapper qrw = null;
        
        // The dynamic flag is checked first, so it would win if both flags were true. The public
        // wrappers never pass both.
        if (isDynamic) {
            qrw = new QueryResultWrapper(client.runDynamicQueryContinue(continuationToken));
        } else if (isMetric) {
            qrw = new QueryResultWrapper(client.runNamedMetricQueryContinue(continuationToken));
        } else {
            qrw = new QueryResultWrapper(client.runNamedQueryMultiBoContinue(continuationToken));
        }
        // Unlike the first-page path, qrw is never null here, because the client response is
        // always wrapped without a check.
        QueryResponseHelperWrapper[] qrhs = qrw.getQueryResponseHelperWrappers();
        if (qrhs!=null) {
            int length = qrhs.length; 
            // The token appears in the log through its toString.
            ClassLoaderUtils.Log(length + " records retrieved from data source for continuationToken["+continuationToken+"]", log, debug);
        } else {
            ClassLoaderUtils.Log( qrw.getTotalResults() + " total records retrieved from data source.", log, debug);           
        }
        return qrw;
    }

    public QuatavioResultSet queryForResultSet(ContinuationToken continuationToken,
    		boolean isDynamic) throws Exception {
    	return queryForResultSet(continuationToken,  isDynamic, NOT_METRIC);
    }

    public QuatavioResultSet queryForMetricResultSet(ContinuationToken continuationToken) throws Exception {
    	return queryForResultSet(continuationToken,  NOT_DYNAMIC, METRIC);
    }
    
    private QuatavioResultSet queryForResultSet(ContinuationToken continuationToken,
    		boolean isDynamic, boolean  isMetric) throws Exception {
        QueryResultWrapper qrw;
        
        // The metric path goes through queryForMetricRecords, which ignores isDynamic.
        if (isMetric) {
        	qrw = queryForMetricRecords(continuationToken);
        } else {
        	qrw = queryForRecords(continuationToken, isDynamic);
        }        
        
        // This result set gets no key section, key field or dynamic flag, unlike the one built for
        // the first page.
        QuatavioResultSet trs = new QuatavioResultSet(client);
        
        trs.populateRowSet(qrw);
        return trs;
    }
}
