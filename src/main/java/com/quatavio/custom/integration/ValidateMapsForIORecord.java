package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.pub.workflow.CustomParamBusinessConnectTask;
import com.quatavio.pub.workflow.CustomParamTaskResult;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.QuatavioWS;

import java.util.Map;

/**
 * Custom Implementation of a Business Connect Task
 * <p>
 * ValidateMapsForIORecord is used to validate the mapping of an Integration Object by updating int he business logic, the
 * database values for the data and response maps. This effectively validates the IDs match the appropriate refreshed records.
 * This does not validates the mapping of all Integration Objects, just the one defined in the the
 * {@link ValidateMapsForIORecord#INTEGRATION_OBJECT_PARAM} parameter.
 */
public class ValidateMapsForIORecord extends ValidateMaps implements CustomParamBusinessConnectTask {

    /**
     * This method called by the application.
     *
     * @param client
     *            Connection instance to application (SOAP)
     * @param params
     *            Map of parameters. This parameters correspond to those given in the rule edit UI and the Administration
     *            Console
     * @param userId
     *            ID of the User invoking the task
     * @param context
     *            Context records for that define the scope of the operation (see rules for information on how records are
     *            passed)
     * @return the result of the operation
     */
    @Override
    public CustomParamTaskResult execute(QuatavioWS client, Map params, long userId, Record[] context) {
        return executeValidateMaps(client, params, userId, context);
    }

    /* (non-Javadoc)
     * @see com.quatavio.custom.integration.ValidateMaps#processValidateMaps(java.util.Map)
     */
    @Override
    protected void processValidateMaps(Map params) throws Exception {
        IntegrationObject io = getIntegrationObject(params);
        go(io);
    }
}
