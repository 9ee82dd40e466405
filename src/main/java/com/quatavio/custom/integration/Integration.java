/*
 * Registers the user with the web-service client, keeps client and user in instance fields, then
 * processes the checked records, returning the result or false after logging any exception.
 */
package com.quatavio.custom.integration;

import com.quatavio.pub.workflow.CustomBusinessConnectTask;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.QuatavioWS;

import org.apache.log4j.Logger;

public class Integration extends AbstractIntegration implements CustomBusinessConnectTask {

	private static Logger LOG = Logger.getLogger(Integration.class);
	public boolean execute(final QuatavioWS client, final long userId,
			Record[] records) {
		long threadId = Thread.currentThread().getId();
		try {
			// store the client id for lookups,
			client.register(userId);
			LOG.info("[" + threadId + "] registering clientId: [" + userId + "] for custom task.");
			// Assigned only after registration succeeds and before processRecords runs.
			this.client = client;
			this.userId = userId;
			return processRecords(checkAndReturnRecordId(records));
		} catch (Exception e) {
			// log it and report the failure
			LOG.error(e, e);
			return false;
		} finally {
			// Runs after both success and failure, tagged with the thread id.
			LOG.info("[" + threadId + "] integration completed.");
		}
	}

}
