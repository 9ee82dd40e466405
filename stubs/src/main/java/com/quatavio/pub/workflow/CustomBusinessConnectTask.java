// Stand-in for the Quatavio platform's API (the platform can't be had); called members only.
package com.quatavio.pub.workflow;

import com.quatavio.ws.QuatavioWS;

public interface CustomBusinessConnectTask {

	boolean execute(QuatavioWS client, long userId, Record[] records);
}
