/*
 * Checks with EasyMock partial mocks that ValidateMaps delegates: execute must read the success
 * flag from the result of executeValidateMaps, and processValidateMaps must call processAllMaps.
 */
package com.quatavio.custom.integration;

import com.quatavio.pub.workflow.CustomParamTaskResultImpl;
import com.quatavio.pub.workflow.Record;
import com.quatavio.ws.QuatavioWS;

import java.util.Map;

import junit.framework.TestCase;

import org.easymock.EasyMock;
import org.easymock.IAnswer;

public class ValidateMapsTest extends TestCase {

    /**
     * @see ValidateMaps#execute(QuatavioWS, long, Record[])
     */
    public void testExecute() {
        final boolean[] executeValidateMapsCalled = { false };
        QuatavioWS client = null;
        // Null params match the NO_MAP_PARAMS value that execute passes on.
        Map params = null;
        long userId = -1;
        Record[] records = null;
        // The result is a mock so getExecutionWasSuccessful can be stubbed to true for execute to
        // return.
        final CustomParamTaskResultImpl mockCustomParamTaskResultImpl = EasyMock.createMock(CustomParamTaskResultImpl.class);
        EasyMock.expect(mockCustomParamTaskResultImpl.getExecutionWasSuccessful()).andReturn(true);

        ValidateMaps mockValidateMaps = (ValidateMaps) EasyMock.createMockBuilder(ValidateMaps.class).addMockedMethod("executeValidateMaps")
                .createMock();

        EasyMock.expect(mockValidateMaps.executeValidateMaps(client, params, userId, records))
                .andAnswer(new IAnswer<CustomParamTaskResultImpl>() {

                    public CustomParamTaskResultImpl answer() throws Throwable {
                        executeValidateMapsCalled[0] = true;
                        return mockCustomParamTaskResultImpl;
                    }
                }).once();

        // The result mock must be replayed too, or the getter call made by execute would be
        // recorded rather than answered.
        EasyMock.replay(mockValidateMaps, mockCustomParamTaskResultImpl);
        // The boolean returned is not asserted; only the call is checked.
        mockValidateMaps.execute(client, userId, records);
        assertTrue("The method executeValidateMaps was not called as expected.", executeValidateMapsCalled[0]);
    }

    /**
     * @see ValidateMaps#processValidateMaps(Map)
     * @throws Exception
     */
    public void testProcessValidateMaps() throws Exception {
        final boolean[] processAllMapsCalled = { false };
        Map params = null;

        // Mocking processAllMaps keeps the test from running the real query over all integration
        // objects.
        ValidateMaps mockValidateMaps = (ValidateMaps) EasyMock.createMockBuilder(ValidateMaps.class).addMockedMethod("processAllMaps")
                .createMock();

        mockValidateMaps.processAllMaps();

        EasyMock.expectLastCall().andAnswer(new IAnswer<Void>() {

            public Void answer() throws Throwable {
                processAllMapsCalled[0] = true;
                return null;
            }
        }).once();

        EasyMock.replay(mockValidateMaps);
        // The params value is ignored by the base processValidateMaps, so null is enough here.
        mockValidateMaps.processValidateMaps(params);
        assertTrue("The method processAllMaps was not called as expected.", processAllMapsCalled[0]);
    }
}
