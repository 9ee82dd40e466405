// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class MetricQueryResponseHelper {
	private String boId;
	private MetricQueryResponseColumn[] metricQueryResponseColumns;
	private String recordId;
	private String primaryGroupById;
	private String primaryGroupByName;
	private String primaryGroupByLabel;
	private String primaryGroupByValue;
	private String primaryGroupByDisplayValue;
	private String secondaryGroupById;
	private String secondaryGroupByName;
	private String secondaryGroupByLabel;
	private String secondaryGroupByValue;
	private String secondaryGroupByDisplayValue;

	public MetricQueryResponseHelper() {
	}

	public String getBoId() {
		return boId;
	}

	public void setBoId(String boId) {
		this.boId = boId;
	}

	public MetricQueryResponseColumn[] getMetricQueryResponseColumns() {
		return metricQueryResponseColumns;
	}

	public void setMetricQueryResponseColumns(MetricQueryResponseColumn[] metricQueryResponseColumns) {
		this.metricQueryResponseColumns = metricQueryResponseColumns;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getPrimaryGroupById() {
		return primaryGroupById;
	}

	public void setPrimaryGroupById(String primaryGroupById) {
		this.primaryGroupById = primaryGroupById;
	}

	public String getPrimaryGroupByName() {
		return primaryGroupByName;
	}

	public void setPrimaryGroupByName(String primaryGroupByName) {
		this.primaryGroupByName = primaryGroupByName;
	}

	public String getPrimaryGroupByLabel() {
		return primaryGroupByLabel;
	}

	public void setPrimaryGroupByLabel(String primaryGroupByLabel) {
		this.primaryGroupByLabel = primaryGroupByLabel;
	}

	public String getPrimaryGroupByValue() {
		return primaryGroupByValue;
	}

	public void setPrimaryGroupByValue(String primaryGroupByValue) {
		this.primaryGroupByValue = primaryGroupByValue;
	}

	public String getPrimaryGroupByDisplayValue() {
		return primaryGroupByDisplayValue;
	}

	public void setPrimaryGroupByDisplayValue(String primaryGroupByDisplayValue) {
		this.primaryGroupByDisplayValue = primaryGroupByDisplayValue;
	}

	public String getSecondaryGroupById() {
		return secondaryGroupById;
	}

	public void setSecondaryGroupById(String secondaryGroupById) {
		this.secondaryGroupById = secondaryGroupById;
	}

	public String getSecondaryGroupByName() {
		return secondaryGroupByName;
	}

	public void setSecondaryGroupByName(String secondaryGroupByName) {
		this.secondaryGroupByName = secondaryGroupByName;
	}

	public String getSecondaryGroupByLabel() {
		return secondaryGroupByLabel;
	}

	public void setSecondaryGroupByLabel(String secondaryGroupByLabel) {
		this.secondaryGroupByLabel = secondaryGroupByLabel;
	}

	public String getSecondaryGroupByValue() {
		return secondaryGroupByValue;
	}

	public void setSecondaryGroupByValue(String secondaryGroupByValue) {
		this.secondaryGroupByValue = secondaryGroupByValue;
	}

	public String getSecondaryGroupByDisplayValue() {
		return secondaryGroupByDisplayValue;
	}

	public void setSecondaryGroupByDisplayValue(String secondaryGroupByDisplayValue) {
		this.secondaryGroupByDisplayValue = secondaryGroupByDisplayValue;
	}
}
