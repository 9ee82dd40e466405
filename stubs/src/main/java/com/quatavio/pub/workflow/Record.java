// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.pub.workflow;

public class Record {
	private long recordId;

	public Record() {
	}

	public Record(Long recordId, Long secondId) {
		this.recordId = recordId == null ? 0L : recordId;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
}
