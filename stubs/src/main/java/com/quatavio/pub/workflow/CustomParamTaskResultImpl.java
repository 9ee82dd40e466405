// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.pub.workflow;

import java.util.Map;

public class CustomParamTaskResultImpl implements CustomParamTaskResult {
	private boolean executionWasSuccessful;
	private Map<String, WFVariable> returnParameters;

	public CustomParamTaskResultImpl() {
	}

	public boolean getExecutionWasSuccessful() {
		return executionWasSuccessful;
	}

	public void setExecutionWasSuccessful(boolean executionWasSuccessful) {
		this.executionWasSuccessful = executionWasSuccessful;
	}

	public Map<String, WFVariable> getReturnParameters() {
		return returnParameters;
	}

	public void setReturnParameters(Map<String, WFVariable> returnParameters) {
		this.returnParameters = returnParameters;
	}
}
