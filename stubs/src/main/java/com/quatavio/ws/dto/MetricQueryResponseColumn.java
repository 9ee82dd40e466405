// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class MetricQueryResponseColumn {
	private String aggregate;
	private String displayValue;
	private String label;
	private String name;
	private String thresholdRangeColor;
	private String thresholdRangeIconUrl;
	private String value;

	public MetricQueryResponseColumn() {
	}

	public String getAggregate() {
		return aggregate;
	}

	public void setAggregate(String aggregate) {
		this.aggregate = aggregate;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThresholdRangeColor() {
		return thresholdRangeColor;
	}

	public void setThresholdRangeColor(String thresholdRangeColor) {
		this.thresholdRangeColor = thresholdRangeColor;
	}

	public String getThresholdRangeIconUrl() {
		return thresholdRangeIconUrl;
	}

	public void setThresholdRangeIconUrl(String thresholdRangeIconUrl) {
		this.thresholdRangeIconUrl = thresholdRangeIconUrl;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
