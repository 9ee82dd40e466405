package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.service.ErrorHandler;
import com.quatavio.custom.integration.service.dao.RecordService;
import com.quatavio.custom.integration.util.ResponseUtils;
import com.quatavio.ws.QuatavioWS;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ExternalIntegration extends AbstractIntegration {

	private static Logger LOG = Logger.getLogger(ExternalIntegration.class);

	/**
	 * This is the external integration point for firing a process.
	 * @param client the QUATAVIO client
	 * @param request request carrying the Integration Object name in "ioName"
	 * @param response response the result is written to
	 */
	public ExternalIntegration(final QuatavioWS client, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// Tags both log lines so that the start and completion of concurrent calls can be paired.
		long threadId = Thread.currentThread().getId();
		try {
			String ioName = request.getParameter("ioName");
			// A blank or missing ioName writes nothing to the response. Only the completion line
			// is logged.
			if (StringUtils.isNotBlank(ioName)) {
				LOG.info("[" + threadId + "] External integration called for: ["
						+ ioName + "] from ipaddress["
						+ request.getRemoteAddr() + "].");
				this.client = client;

				IntegrationObject io = getIntegrationObjectByName(ioName);

				RecordService service = new RecordService(client, io.isDebug());
				
				// process the error handler
				ErrorHandler eh = service.triggerActions(io.getRecordId(), "triExecute");
				// Only an ERROR-type handler aborts the call. A null handler or any other type
				// counts as success. Throwing sends the handler's message into the catch below.
				if (null != eh && ErrorHandler.TYPE_ERROR.equals(eh.getType())) {
					throw new Exception(eh.getMessage());
				}
				
				ResponseUtils.print(response, "Successful");
			}
		} catch (Exception e) {
			// Any failure, including the lookup by name, becomes an "Error:" body instead of an
			// exception to the caller.
			ResponseUtils.printPlainResponse(response, new StringBuilder("Error:" + e.getLocalizedMessage()));
		} finally {
			LOG.info("[" + threadId + "] integration completed.");
		}
	}
}
