/*
 * Checks that HttpPostRequest returns the post-parameter text set on the IntegrationObject
 * unchanged, including CRLF separators and a name with an empty value.
 */
package com.quatavio.custom.integration.http;

import com.quatavio.custom.integration.QuatavioWSMock;
import com.quatavio.custom.integration.io.IntegrationObject;

import junit.framework.TestCase;

public class HttpRequestTest extends TestCase {
	public void testGetHttpPostParameters() throws Exception {
		String httpPostParameters = "name1:value1\r\nname2:value2\r\nname3:\r\nname4:value4";

		QuatavioWSMock client = new QuatavioWSMock();
		IntegrationObject io = new IntegrationObject();
		io.setHttpPostParameters(httpPostParameters);

		HttpPostRequest post = new HttpPostRequest(client, io);
		assertEquals("Http Post Parameters are incorrect.", httpPostParameters, post.getHttpPostParameters());
	}
}
