package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.pub.workflow.CustomBusinessConnectTask;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.QuatavioWS;

import org.apache.log4j.Logger;

/**
 * This custom Business Connect task extracts the XSD of an Integration Object.
 * 
 */
public class ExplodeXSD extends AbstractIntegration implements
		CustomBusinessConnectTask {
	private static final Logger LOG = Logger.getLogger(ExplodeXSD.class);

	public boolean execute(final QuatavioWS client,
			final long userId, Record[] records) {
		long threadId = Thread.currentThread().getId();
		this.client = client;
		try {
			// store the client id for lookups,
			client.register(userId);
			LOG.info("[" + threadId + "] registering clientId: [" + userId
					+ "] for custom task.");	
			explode(records);
		} catch (Exception e) {
			// log it and report the failure
			LOG.error(e, e);
			return Boolean.FALSE;
		}
		finally{
			LOG.info("[" + threadId + "] integration completed.");
		}
		return Boolean.TRUE;
	}
	
	/** 
	 * Looks up the Integration Object for the given records and extracts its XSD.
	 * @param records records used to find the IO
	 * @throws Exception
	 */
	protected void explode(Record[] records) throws Exception {
		IntegrationObject io = getIntegrationObject(checkAndReturnRecordId(records));
		this.debug = io.isDebug();

		String schemaLocation = io.getXsdLocation();
		io.getXSDExtractedFile(client, schemaLocation, io.getXSD(client), true);
	}

}
