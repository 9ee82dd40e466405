/*
 * Wraps one result row (helper) from a multi BO query, plain query or metric query, so callers can
 * read record ids, bo ids and columns without knowing which shape they hold. The constructor picks
 * the field by runtime type, and each getter branches on isMultiBo and isMetric to delegate.
 * getQueryResponseColumnWrappers passes both flags down to QueryResponseColumnWrapper, so each
 * column is read as the same kind as its row. Group-by getters return values only for metric rows
 * and null for the others.
 */
package com.quatavio.custom.integration.service.query.wrapper;

import com.quatavio.ws.dto.MetricQueryResponseHelper;
import com.quatavio.ws.dto.QueryMultiBoResponseHelper;
import com.quatavio.ws.dto.QueryResponseHelper;

/**
 * Mapping of Multi BO Query, Query, and Metric Query helpers to single class
 */
public class QueryResponseHelperWrapper {
	private QueryResponseHelper qrh = null;
	private QueryMultiBoResponseHelper qmbrh = null;
	private MetricQueryResponseHelper mqrh = null;
	
	private static final String NOT_APPLICABLE = null;
	
	/**
	 * An object of none of the three types leaves every field null, which isMultiBo then reports
	 * as multi BO.
	 */
	public QueryResponseHelperWrapper(Object obj) {
		if (obj instanceof QueryResponseHelper) {
			qrh = (QueryResponseHelper) obj;
		} else if (obj instanceof QueryMultiBoResponseHelper) {
			qmbrh = (QueryMultiBoResponseHelper) obj;
		} else if (obj instanceof MetricQueryResponseHelper) {
			mqrh = (MetricQueryResponseHelper) obj;
		}
	}
	
	public boolean isMultiBo() {
		// True when neither the plain nor the metric helper is set, without checking qmbrh itself.
		return (null == qrh && !isMetric());
	}
	
	public boolean isMetric() {
		return (null != mqrh);
	}
	
	public String getRecordId() {
		if (isMultiBo()) {
			return qmbrh.getRecordId();
		} else if (isMetric()) {
			return mqrh.getRecordId();
		} else {
			return qrh.getRecordId();
		}
	}

	/**
	 * Converts the row's native column array into wrappers of the same length and order. For
	 * example, a metric row with three columns yields three wrappers built with isMultiBo false
	 * and isMetric true, so each wrapper can read its threshold and aggregate fields.
	 */
	public QueryResponseColumnWrapper[] getQueryResponseColumnWrappers() {
		Object[] response;
		if (isMultiBo()) {
			response = qmbrh.getQueryMultiBoResponseColumns();
		} else if (isMetric()) {
			response = mqrh.getMetricQueryResponseColumns();
		} else {
			response = qrh.getQueryResponseColumns();
		}
		
		QueryResponseColumnWrapper[] wrapper = new QueryResponseColumnWrapper[response.length];
		for (int i = 0; i < wrapper.length; i++) {
			wrapper[i] = new QueryResponseColumnWrapper(response[i], isMultiBo(), isMetric());
		}
		return wrapper;
	}

	public String getAssocId() {
		if (isMultiBo()) {
			return null;
		} else if (isMetric()) {
			return NOT_APPLICABLE;
		} else {
			return qrh.getAssocId();
		}
	}

	public String getBoId() {
		if (isMultiBo()) {
			return qmbrh.getBoId();
		} else if (isMetric()) {
			return mqrh.getBoId();
		} else {
			return qrh.getBoId();
		}
	}
	
	public String getAssocBoId() {
		if (isMultiBo()) {
			return NOT_APPLICABLE;
		} else if (isMetric()) {
			return NOT_APPLICABLE;
		} else {
			return qrh.getAssocBoId();
		}
	}

	/* 
	 * Metric Only Methods
	 */

	public String getPrimaryGroupById() {
		// Group-by values exist only on metric rows, and every other kind gets null here and in
		// the group-by getters below.
		if (isMetric()) {
			return mqrh.getPrimaryGroupById();
		}
		return NOT_APPLICABLE;
	}
	
	public String getPrimaryGroupByName() {
		if (isMetric()) {
			return mqrh.getPrimaryGroupByName();
		}
		return NOT_APPLICABLE;
	}

	public String getPrimaryGroupByLabel() {
		if (isMetric()) {
			return mqrh.getPrimaryGroupByLabel();
		}
		return NOT_APPLICABLE;
	}

	public String getPrimaryGroupByValue() {
		if (isMetric()) {
			return mqrh.getPrimaryGroupByValue();
		}
		return NOT_APPLICABLE;
	}

	public String getPrimaryGroupByDisplayValue() {
		if (isMetric()) {
			return mqrh.getPrimaryGroupByDisplayValue();
		}
		return NOT_APPLICABLE;
	}

	public String getSecondaryGroupById() {
		if (isMetric()) {
			return mqrh.getSecondaryGroupById();
		}
		return NOT_APPLICABLE;
	}
	
	public String getSecondaryGroupByName() {
		if (isMetric()) {
			return mqrh.getSecondaryGroupByName();
		}
		return NOT_APPLICABLE;
	}

	public String getSecondaryGroupByLabel() {
		if (isMetric()) {
			return mqrh.getSecondaryGroupByLabel();
		}
		return NOT_APPLICABLE;
	}

	public String getSecondaryGroupByValue() {
		if (isMetric()) {
			return mqrh.getSecondaryGroupByValue();
		}
		return NOT_APPLICABLE;
	}

	public String getSecondaryGroupByDisplayValue() {
		if (isMetric()) {
			return mqrh.getSecondaryGroupByDisplayValue();
		}
		return NOT_APPLICABLE;
	}
}
