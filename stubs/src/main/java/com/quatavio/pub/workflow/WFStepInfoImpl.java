// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.pub.workflow;

import java.util.List;

public class WFStepInfoImpl implements WFStepInfo {
	private long resultRecordId;
	private List<Long> recordList;
	private Long resultCount;
	private boolean success;
	private String status;

	public WFStepInfoImpl() {
	}

	public long getResultRecordId() {
		return resultRecordId;
	}

	public void setResultRecordId(long resultRecordId) {
		this.resultRecordId = resultRecordId;
	}

	public List<Long> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<Long> recordList) {
		this.recordList = recordList;
	}

	public Long getResultCount() {
		return resultCount;
	}

	public void setResultCount(Long resultCount) {
		this.resultCount = resultCount;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
