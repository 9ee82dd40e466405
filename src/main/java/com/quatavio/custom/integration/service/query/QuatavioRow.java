package com.quatavio.custom.integration.service.query;

import com.quatavio.custom.integration.service.query.wrapper.QueryResponseColumnWrapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <B>Description:</B><BR>
 * A class representing a row in the query result set
 * 
 * <p>
 * <B>Usage:</B><BR>
 *	<blockquote><pre> 
 *		while (trs.next()) {
 *   	//get the row
 *      QuatavioRow tr = trs.getRow();
 *		} 
 *	</pre></blockquote>
 * <p>
 */
public class QuatavioRow {
	private Logger log = Logger.getLogger(QuatavioRow.class);
	List<QuatavioRow.Data> dataList =  new ArrayList<QuatavioRow.Data>();
	List<String> values =  new LinkedList<String>();
	List<String> displayValues =  new LinkedList<String>();
	Long recordId, assocRecordId, boId, assocId;
	String module, bo;
	private String primaryGroupById, primaryGroupByName, primaryGroupByLabel, primaryGroupByValue, primaryGroupByDisplayValue;
	private String secondaryGroupById, secondaryGroupByName, secondaryGroupByLabel, secondaryGroupByValue, secondaryGroupByDisplayValue;
	private static final String NO_AGGREGATE_FLAG_NEEDED = null;
	private static final String NO_RANGE_ICON_URL_NEEDED = null;
	private static final String NO_RANGE_COLOR_NEEDED = null;
	
	public void setDataValues(QueryResponseColumnWrapper[] qrcs) {
		String value = null;
		for (QueryResponseColumnWrapper qrc : qrcs) {
			value = qrc.getValue();
			dataList.add(new QuatavioRow.Data(qrc.getLabel(), qrc.getSection(), qrc.getName(), value, qrc.getDisplayValue(), qrc.getModule(), qrc.getBo(), qrc.getThresholdRangeIconUrl(), qrc.getThresholdRangeColor(), qrc.getAggregate()));
			values.add(value);
			displayValues.add(qrc.getDisplayValue());
		}
	}
	
	public void setRecordId(String recordId) {
		this.recordId = Long.valueOf(recordId);
	}
	/**
	 * @param boId the boId to set
	 */
	public void setBoId(String boId) {
		if (null != boId && boId.trim().length() > 0)
			this.boId = Long.valueOf(boId);
		else
			this.boId = -1L;
	}
	
	/**
	 * @return the boId
	 */
	public Long getBoId() {
		return boId;
	}
	/**
	 * @param assocId the assocId to set
	 */
	public void setAssociatedBoId(String assocId) {
		if (assocId != null)
			this.assocId = Long.valueOf(assocId);
	}
	
	public Long getRecordId() {
		return recordId;
	}
	
	public String getValue(String columnLabel) throws FieldNotFoundException {
		for (QuatavioRow.Data header : getDataList()) {
			if (columnLabel.equals(header.getLabel())) {
				return header.value;
			}
		}
		String msg = "Could not find the column label [" + columnLabel + "] in the results.";
		log.error(msg);
		throw new FieldNotFoundException(msg);
	}
	
	public String getValue(String fieldName, String section) throws FieldNotFoundException {
		for (QuatavioRow.Data header : getDataList()) {
			if (header.getField().equals(fieldName) && header.getSection().equals(section)) {
				return header.value;
			}
		}
		throw new FieldNotFoundException("Could not find the section[" + section +
		"], field[" + fieldName +
		"] in the row.");
	}
	
	public void setAssociatedRecordId(String assocId) {
		if (assocId != null)
			this.assocRecordId = Long.valueOf(assocId);
	}
	
	public Long getAssociatedRecordId() {
		return assocRecordId;
	}
	/**
	 * @return the dataList
	 */
	public List<QuatavioRow.Data> getDataList() {
		return dataList;
	}
	
	public List<String> getDisplayValues() {
		return displayValues;
	}

	public List<String> getValues() {
		return values;
	}

	/**
	 * @param module the module to set
	 */
	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * @param bo the bo to set
	 */
	public void setBo(String bo) {
		this.bo = bo;
	}
	/**
	 * @return the module
	 */
	public String getModule() {
		return module;
	}

	/**
	 * @return the bo
	 */
	public String getBo() {
		return bo;
	}
	
	/**
	 * @param primaryGroupById the primaryGroupById to set
	 */
	public void setPrimaryGroupById(String primaryGroupById) {
		this.primaryGroupById = primaryGroupById;
	}
	/**
	 * @return the primaryGroupById
	 */
	public String getPrimaryGroupById() {
		return primaryGroupById;
	}
	/**
	 * @param primaryGroupByName the primaryGroupByName to set
	 */
	public void setPrimaryGroupByName(String primaryGroupByName) {
		this.primaryGroupByName = primaryGroupByName;
	}
	/**
	 * @return the primaryGroupByName
	 */
	public String getPrimaryGroupByName() {
		return primaryGroupByName;
	}
	/**
	 * @param primaryGroupByLabel the primaryGroupByLabel to set
	 */
	public void setPrimaryGroupByLabel(String primaryGroupByLabel) {
		this.primaryGroupByLabel = primaryGroupByLabel;
	}
	/**
	 * @return the primaryGroupByLabel
	 */
	public String getPrimaryGroupByLabel() {
		return primaryGroupByLabel;
	}
	/**
	 * @param primaryGroupByValue the primaryGroupByValue to set
	 */
	public void setPrimaryGroupByValue(String primaryGroupByValue) {
		this.primaryGroupByValue = primaryGroupByValue;
	}
	/**
	 * @return the primaryGroupByValue
	 */
	public String getPrimaryGroupByValue() {
		return primaryGroupByValue;
	}
	/**
	 * @param primaryGroupByDisplayValue the primaryGroupByDisplayValue to set
	 */
	public void setPrimaryGroupByDisplayValue(String primaryGroupByDisplayValue) {
		this.primaryGroupByDisplayValue = primaryGroupByDisplayValue;
	}
	/**
	 * @return the primaryGroupByDisplayValue
	 */
	public String getPrimaryGroupByDisplayValue() {
		return primaryGroupByDisplayValue;
	}
	/**
	 * @param secondaryGroupById the secondaryGroupById to set
	 */
	public void setSecondaryGroupById(String secondaryGroupById) {
		this.secondaryGroupById = secondaryGroupById;
	}
	/**
	 * @return the secondaryGroupById
	 */
	public String getSecondaryGroupById() {
		return secondaryGroupById;
	}
	/**
	 * @param secondaryGroupByName the secondaryGroupByName to set
	 */
	public void setSecondaryGroupByName(String secondaryGroupByName) {
		this.secondaryGroupByName = secondaryGroupByName;
	}
	/**
	 * @return the secondaryGroupByName
	 */
	public String getSecondaryGroupByName() {
		return secondaryGroupByName;
	}
	/**
	 * @param secondaryGroupByLabel the secondaryGroupByLabel to set
	 */
	public void setSecondaryGroupByLabel(String secondaryGroupByLabel) {
		this.secondaryGroupByLabel = secondaryGroupByLabel;
	}
	/**
	 * @return the secondaryGroupByLabel
	 */
	public String getSecondaryGroupByLabel() {
		return secondaryGroupByLabel;
	}
	/**
	 * @param secondaryGroupByValue the secondaryGroupByValue to set
	 */
	public void setSecondaryGroupByValue(String secondaryGroupByValue) {
		this.secondaryGroupByValue = secondaryGroupByValue;
	}
	/**
	 * @return the secondaryGroupByValue
	 */
	public String getSecondaryGroupByValue() {
		return secondaryGroupByValue;
	}
	/**
	 * @param secondaryGroupByDisplayValue the secondaryGroupByDisplayValue to set
	 */
	public void setSecondaryGroupByDisplayValue(
			String secondaryGroupByDisplayValue) {
		this.secondaryGroupByDisplayValue = secondaryGroupByDisplayValue;
	}
	/**
	 * @return the secondaryGroupByDisplayValue
	 */
	public String getSecondaryGroupByDisplayValue() {
		return secondaryGroupByDisplayValue;
	}
	
	public static class Data {
		private String label;
		private String section;
		private String field;
		private String value;
		private String displayValue;
		private String module;
		private String bo;
		private String aggregate;
		private String thresholdRangeIconUrl;
		private String thresholdRangeColor;

		/**
		 * Constructor for without the threshold range related information: Use the constructor with range related information below
		 */
		public Data(String label, String section, String field, String value, String displayValue, String module, String bo) {
			this(label, section, field, value, displayValue, module, bo, NO_RANGE_ICON_URL_NEEDED, NO_RANGE_COLOR_NEEDED, NO_AGGREGATE_FLAG_NEEDED);
		}

		/**
		 * Constructor for with the threshold range related information
		 */
		public Data(String label, String section, String field, String value, String displayValue, String module, String bo, String thresholdRangeIconUrl, String thresholdRangeIconColor, String aggregate) {
			this.label = label;
			this.section = section;
			this.field = field;
			this.value = value;
			this.displayValue = displayValue;
			this.module = module;
			this.bo = bo;
			this.aggregate = aggregate;
			this.thresholdRangeIconUrl = thresholdRangeIconUrl;
			this.thresholdRangeColor = thresholdRangeIconColor;
		}

		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}
		/**
		 * @param value the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * @return the displayValue
		 */
		public String getDisplayValue() {
			return displayValue;
		}
		/**
		 * @param displayValue the displayValue to set
		 */
		public void setDisplayValue(String displayValue) {
			this.displayValue = displayValue;
		}
		/**
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}
		/**
		 * @param label the label to set
		 */
		public void setLabel(String label) {
			this.label = label;
		}
		/**
		 * @return the section
		 */
		public String getSection() {
			return section;
		}
		/**
		 * @param section the section to set
		 */
		public void setSection(String section) {
			this.section = section;
		}
		/**
		 * @return the field
		 */
		public String getField() {
			return field;
		}
		/**
		 * @param field the field to set
		 */
		public void setField(String field) {
			this.field = field;
		}
		/**
		 * @return the module
		 */
		public String getModule() {
			return module;
		}
		
		/**
		 * @param module the module to set
		 */
		public void setModule(String module) {
			this.module = module;
		}
		/**
		 * @return the bo
		 */
		public String getBo() {
			return bo;
		}
		/**
		 * @param bo the bo to set
		 */
		public void setBo(String bo) {
			this.bo = bo;
		}

		/**
		 * @param aggregate the name of the aggregate function to set; Default to none
		 */
		public void setAggregate(String aggregate) {
			this.aggregate = aggregate;
		}

		/**
		 * @return the name of the aggregate function; Default to none
		 */
		public String getAggregate() {
			return this.aggregate;
		}

		/**
		 * @param thresholdRangeIconUrl the thresholdRangeIconUrl to set
		 */
		public void setThresholdRangeIconUrl(String thresholdRangeIconUrl){
			this.thresholdRangeIconUrl = thresholdRangeIconUrl;
		}

		/**
		 * @return the thresholdRangeIconUrl
		 */
		public String getThresholdRangeIconUrl(){
			return this.thresholdRangeIconUrl;
		}

		/**
		 * @param thresholdRangeColor the thresholdRangeColor to set
		 */
		public void setThresholdRangeColor(String thresholdRangeColor){
			this.thresholdRangeColor = thresholdRangeColor;
		}

		/**
		 * @return thresholdRange threshold color
		 */
		public String getThresholdRangeColor(){
			return this.thresholdRangeColor;
		}
	}
}
