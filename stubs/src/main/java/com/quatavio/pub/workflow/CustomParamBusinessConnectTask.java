// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.pub.workflow;

import com.quatavio.ws.QuatavioWS;
import java.util.Map;

public interface CustomParamBusinessConnectTask {

	@SuppressWarnings("rawtypes")
	CustomParamTaskResult execute(QuatavioWS client, Map params, long userId, Record[] records);
}
