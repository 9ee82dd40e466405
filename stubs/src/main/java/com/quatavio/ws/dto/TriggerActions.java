// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.ws.dto;

public class TriggerActions {
	private long recordId;
	private String actionName;

	public TriggerActions() {
	}

	public TriggerActions(Long recordId, String actionName) {
		this.recordId = recordId == null ? 0L : recordId;
		this.actionName = actionName;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
}
