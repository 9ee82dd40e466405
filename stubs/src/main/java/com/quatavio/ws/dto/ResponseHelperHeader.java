// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class ResponseHelperHeader {
	private int failed;
	private int successful;
	private int total;
	private boolean anyFailed;
	private ResponseHelper[] responseHelpers;

	public ResponseHelperHeader() {
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public int getSuccessful() {
		return successful;
	}

	public void setSuccessful(int successful) {
		this.successful = successful;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isAnyFailed() {
		return anyFailed;
	}

	public void setAnyFailed(boolean anyFailed) {
		this.anyFailed = anyFailed;
	}

	public ResponseHelper[] getResponseHelpers() {
		return responseHelpers;
	}

	public void setResponseHelpers(ResponseHelper[] responseHelpers) {
		this.responseHelpers = responseHelpers;
	}
}
