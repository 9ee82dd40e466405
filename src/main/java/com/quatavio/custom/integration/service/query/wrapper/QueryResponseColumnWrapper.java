/*
 * Presents a column from any of three query response shapes (multi BO query, plain query or metric
 * query) through one set of getters. The constructor flags decide which one of the three fields
 * holds the column, and every getter then branches on isMultiBo and isMetric to delegate to that
 * object. Properties a shape lacks come back as null through NOT_APPLICABLE, so callers can read
 * any column the same way.
 */
package com.quatavio.custom.integration.service.query.wrapper;

import com.quatavio.ws.dto.MetricQueryResponseColumn;
import com.quatavio.ws.dto.QueryMultiBoResponseColumn;
import com.quatavio.ws.dto.QueryResponseColumn;

import org.apache.commons.lang.StringUtils;

/**
 * Mapping of Multi BO Query, Query, and Metric Query columns to single class
 */
public class QueryResponseColumnWrapper {
	private QueryResponseColumn qrc = null;
	private QueryMultiBoResponseColumn qmbrc = null;
	private MetricQueryResponseColumn mqrc = null;
	
	/**
	 * Null marker that getters return for properties the wrapped column type does not carry.
	 */
	private static final String NOT_APPLICABLE = null;
	private static final boolean NOT_METRIC = false;

	public QueryResponseColumnWrapper(Object obj, boolean isMultiBo) {
		this(obj, isMultiBo, NOT_METRIC);
	}

	/**
	 * Only one field is assigned, and when both flags are true the multi BO branch wins, so the
	 * metric flag is ignored. The cast throws ClassCastException if obj is not of the type the
	 * flags name.
	 */
	public QueryResponseColumnWrapper(Object obj, boolean isMultiBo, boolean isMetric) {
		if (isMultiBo) {
			qmbrc = (QueryMultiBoResponseColumn) obj;
		} else if (isMetric) {
			mqrc = (MetricQueryResponseColumn) obj;
		} else {
			qrc = (QueryResponseColumn) obj;
		}
	}
	
	/**
	 * Derived by elimination rather than by checking qmbrc: true whenever neither the plain nor
	 * the metric column is set.
	 */
	public boolean isMultiBo() {
		return (null == qrc && !isMetric());
	}
	
	public boolean isMetric() {
		return (null != mqrc);
	}
	
	public String getValue() {
		if (isMultiBo()) {
			return qmbrc.getValue();
		} else if (isMetric()) {
			return mqrc.getValue();
		} else {
			return qrc.getValue();
		}
	}
	
	public String getDisplayValue() {
		if (isMultiBo()) {
			return qmbrc.getDisplayValue();
		} else if (isMetric()) {
			return mqrc.getDisplayValue();
		} else {
			return qrc.getDisplayValue();
		}
	}

	public String getLabel() {
		if (isMultiBo()) {
			return qmbrc.getLabel();
		} else if (isMetric()) {
			return mqrc.getLabel();
		} else {
			return qrc.getLabel();
		}
	}
	
	public String getSection() {
		if (isMultiBo()) {
			// A null or empty section on a multi BO column becomes "General", while a plain query
			// section passes through unchanged, null included.
			return StringUtils.defaultIfEmpty(qmbrc.getSection(), "General");
		} else if (isMetric()) {
			return NOT_APPLICABLE;
		} else {
			return qrc.getSection();
		}
	}

	public String getName() {
		if (isMultiBo()) {
			return qmbrc.getName();
		} else if (isMetric()) {
			return mqrc.getName();
		} else {
			return qrc.getName();
		}
	}
	
	public String getModule() {
		if (isMultiBo()) {
			return qmbrc.getModule();
		} else if (isMetric()) {
			return NOT_APPLICABLE;
		} else {
			return NOT_APPLICABLE;
		}
	}

	public String getBo() {
		if (isMultiBo()) {
			return qmbrc.getBo();
		} else if (isMetric()) {
			return NOT_APPLICABLE;
		} else {
			return NOT_APPLICABLE;
		}
	}

	public String getThresholdRangeColor() {
		if (isMultiBo()) {
			return NOT_APPLICABLE;
		} else if (isMetric()) {
			return mqrc.getThresholdRangeColor();
		} else {
			return NOT_APPLICABLE;
		}
	}
	
	public String getThresholdRangeIconUrl() {
		if (isMultiBo()) {
			return NOT_APPLICABLE;
		} else if (isMetric()) {
			return mqrc.getThresholdRangeIconUrl();
		} else {
			return NOT_APPLICABLE;
		}
	}

	public String getAggregate() {
		if (isMultiBo()) {
			return NOT_APPLICABLE;
		} else if (isMetric()) {
			return mqrc.getAggregate();
		} else {
			return NOT_APPLICABLE;
		}
	}
}
