// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class QueryResult {
	private ContinuationToken continuationToken;
	private QueryResponseHelper[] queryResponseHelpers;
	private int totalResults;

	public QueryResult() {
	}

	public ContinuationToken getContinuationToken() {
		return continuationToken;
	}

	public void setContinuationToken(ContinuationToken continuationToken) {
		this.continuationToken = continuationToken;
	}

	public QueryResponseHelper[] getQueryResponseHelpers() {
		return queryResponseHelpers;
	}

	public void setQueryResponseHelpers(QueryResponseHelper[] queryResponseHelpers) {
		this.queryResponseHelpers = queryResponseHelpers;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
}
