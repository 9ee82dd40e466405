// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class MetricQueryResult {
	private ContinuationToken continuationToken;
	private MetricQueryResponseHelper[] metricQueryResponseHelpers;
	private int totalResults;

	public MetricQueryResult() {
	}

	public ContinuationToken getContinuationToken() {
		return continuationToken;
	}

	public void setContinuationToken(ContinuationToken continuationToken) {
		this.continuationToken = continuationToken;
	}

	public MetricQueryResponseHelper[] getMetricQueryResponseHelpers() {
		return metricQueryResponseHelpers;
	}

	public void setMetricQueryResponseHelpers(MetricQueryResponseHelper[] metricQueryResponseHelpers) {
		this.metricQueryResponseHelpers = metricQueryResponseHelpers;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
}
