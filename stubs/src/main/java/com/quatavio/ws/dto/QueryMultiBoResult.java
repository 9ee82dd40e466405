// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class QueryMultiBoResult {
	private ContinuationToken continuationToken;
	private QueryMultiBoResponseHelper[] queryMultiBoResponseHelpers;
	private int totalResults;

	public QueryMultiBoResult() {
	}

	public ContinuationToken getContinuationToken() {
		return continuationToken;
	}

	public void setContinuationToken(ContinuationToken continuationToken) {
		this.continuationToken = continuationToken;
	}

	public QueryMultiBoResponseHelper[] getQueryMultiBoResponseHelpers() {
		return queryMultiBoResponseHelpers;
	}

	public void setQueryMultiBoResponseHelpers(QueryMultiBoResponseHelper[] queryMultiBoResponseHelpers) {
		this.queryMultiBoResponseHelpers = queryMultiBoResponseHelpers;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
}
