/*
 * Checks with EasyMock partial mocks that ValidateMapsForIORecord hands its work to its helpers:
 * execute must pass its arguments to executeValidateMaps, and processValidateMaps must pass the
 * object from getIntegrationObject to go.
 */
package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.QuatavioWS;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import org.easymock.EasyMock;
import org.easymock.IAnswer;

public class ValidateMapsForIORecordTest extends TestCase {

    /**
     * The null result is enough because execute only passes it back and the test checks just the
     * flag.
     */
    private static final CustomParamTaskResultImpl NOTHING_TO_RETURN = null;

    /**
     * @see ValidateMapsForIORecord#execute(QuatavioWS, Map, long, Record[])
     */
    public void testExecute() {
        // A one-element array lets the anonymous answer record the call, since it can only capture
        // final locals.
        final boolean[] executeValidateMapsCalled = { false };
        QuatavioWS client = null;
        Map params = new HashMap();
        long userId = -1;
        Record[] records = null;
        // Only executeValidateMaps is mocked, so the real execute runs and reaches the stub.
        ValidateMapsForIORecord mockValidateMapsForIORecord = (ValidateMapsForIORecord) EasyMock
                .createMockBuilder(ValidateMapsForIORecord.class).addMockedMethod("executeValidateMaps").createMock();

        // The expectation matches only these exact arguments, so execute must forward them
        // unchanged.
        EasyMock.expect(mockValidateMapsForIORecord.executeValidateMaps(client, params, userId, records)).andAnswer(new IAnswer<CustomParamTaskResultImpl>() {

            public CustomParamTaskResultImpl answer() throws Throwable {
                executeValidateMapsCalled[0] = true;
                return NOTHING_TO_RETURN;
            }
        }).once();

        // No verify follows, so the flag set in the answer is what proves the call happened.
        EasyMock.replay(mockValidateMapsForIORecord);
        mockValidateMapsForIORecord.execute(client, params, userId, records);
        assertTrue("The method executeValidateMaps was not called as expected.", executeValidateMapsCalled[0]);
    }

    /**
     * @see ValidateMapsForIORecord#processValidateMaps(Map)
     * @throws Exception
     */
    public void testProcessValidateMaps() throws Exception {
        final boolean[] goCalled = { false };
        Map params = new HashMap();
        IntegrationObject io = null;
        // getIntegrationObject and go are both mocked, so no client or parameter lookup is needed.
        ValidateMapsForIORecord mockValidateMapsForIORecord = (ValidateMapsForIORecord) EasyMock
                .createMockBuilder(ValidateMapsForIORecord.class).addMockedMethod("getIntegrationObject").addMockedMethod("go").createMock();

        EasyMock.expect(mockValidateMapsForIORecord.getIntegrationObject(params)).andReturn(io);
        // Calling go in record state records a void expectation, which expectLastCall then gives
        // its answer.
        mockValidateMapsForIORecord.go(io);
        EasyMock.expectLastCall().andAnswer(new IAnswer<Void>() {

            public Void answer() throws Throwable {
                goCalled[0] = true;
                return null;
            }
        }).once();

        EasyMock.replay(mockValidateMapsForIORecord);
        mockValidateMapsForIORecord.processValidateMaps(params);
        assertTrue("The method go was not called as expected.", goCalled[0]);
    }
}
