/*
 * Wraps the top-level result of a multi BO query, plain query or metric query, exposing its row
 * helpers, total count and continuation token through one interface.
 * getQueryResponseHelperWrappers wraps each row, and each row's kind is detected again from that
 * helper's runtime type. The two setters act only on a plain query result.
 */
package com.quatavio.custom.integration.service.query.wrapper;

import com.quatavio.ws.dto.ContinuationToken;
import com.quatavio.ws.dto.MetricQueryResult;
import com.quatavio.ws.dto.QueryMultiBoResult;
import com.quatavio.ws.dto.QueryResponseHelper;
import com.quatavio.ws.dto.QueryResult;

/**
 * Mapping of Multi BO Query, Query, and Metric Query results to single class
 */
public class QueryResultWrapper {
	private QueryResult qr = null;
	private QueryMultiBoResult qmbr = null;
	private MetricQueryResult mqr = null;
	
	/**
	 * The instanceof checks are independent, and an unrecognised object leaves all three fields
	 * null, which isMultiBo reports as true.
	 */
	public QueryResultWrapper(Object obj) {
		if (obj instanceof QueryResult) {
			qr = (QueryResult) obj;
		}
		if (obj instanceof QueryMultiBoResult) {
			qmbr = (QueryMultiBoResult) obj;
		} 
		if (obj instanceof MetricQueryResult){
			mqr = (MetricQueryResult) obj;
		}
	}
	
	public boolean isMultiBo() {
		return (null == qr && !isMetric());
	}
	
	public boolean isMetric() {
		return (null != mqr);
	}
	
	public QueryResponseHelperWrapper[] getQueryResponseHelperWrappers() {
		Object[] response;
		if (isMultiBo()) {
			response = qmbr.getQueryMultiBoResponseHelpers();
		} else if (isMetric()) {
			response = mqr.getMetricQueryResponseHelpers();
		} else {
			response = qr.getQueryResponseHelpers();
		}
		
		QueryResponseHelperWrapper[] wrapper = new QueryResponseHelperWrapper[response.length];
		for (int i = 0; i < wrapper.length; i++) {
			wrapper[i] = new QueryResponseHelperWrapper(response[i]);
		}
		return wrapper;
	}
	
	public Integer getTotalResults() {
		if (isMultiBo()) {
			return qmbr.getTotalResults();
		} else if (isMetric()) {
			return mqr.getTotalResults();
		} else {
			return qr.getTotalResults();
		}
	}
	
	public ContinuationToken getContinuationToken() {
		if (isMultiBo()) {
			return qmbr.getContinuationToken();
		} else if (isMetric()) {
			return mqr.getContinuationToken();
		} else {
			return qr.getContinuationToken();
		}
	}

	public void setQueryResponseHelpers(QueryResponseHelper[] qrhs) {
		qr.setQueryResponseHelpers(qrhs);
	}

	/**
	 * Updates only the plain query result's count. It is not derived from the helpers passed to
	 * setQueryResponseHelpers, so callers must keep the two in step themselves.
	 */
	public void setTotalResults(int length) {
		qr.setTotalResults(length);
	}
}
