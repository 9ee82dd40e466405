/*
 * JUnit 3 tests for outbound HTTP against a MockServer, which is built around a shared EchoHandler
 * before each test and stopped after it. Some tests send raw HttpClient requests to the mock
 * server and check status codes or echoed parameters. Others go through HttpPostRequest.send with
 * a mock web-service client and dummy query rows. Those tests then compare the body captured in
 * the echo handler's responseString, or the ResultsHelper counts and message, against the expected
 * constants.
 */
package com.quatavio.custom.integration.http;

import com.quatavio.custom.integration.QuatavioWSMock;
import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.DataMap.DataColumn;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.wrapper.QueryResultWrapper;
import com.quatavio.ws.dto.QueryResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpPostTest extends TestCase {

    /**
     * Two complete XML documents back to back, one per dummy row, each carrying id, name and date
     * columns; it is compared as an exact string, so whitespace and ordering matter.
     */
    private static final String EXPECTED_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<columns><column><field>id</field><label><![CDATA[id]]></label><value><![CDATA[123456]]></value><displayValue><![CDATA[]]></displayValue></column><column><field>name</field><label><![CDATA[name]]></label><value><![CDATA[Hotel]]></value><displayValue><![CDATA[]]></displayValue></column><column><field>date</field><label><![CDATA[date]]></label><value><![CDATA[1234567890]]></value><displayValue><![CDATA[]]></displayValue></column></columns><?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<columns><column><field>id</field><label><![CDATA[id]]></label><value><![CDATA[654EEE]]></value><displayValue><![CDATA[]]></displayValue></column><column><field>name</field><label><![CDATA[name]]></label><value><![CDATA[Office]]></value><displayValue><![CDATA[]]></displayValue></column><column><field>date</field><label><![CDATA[date]]></label><value><![CDATA[1234567890]]></value><displayValue><![CDATA[]]></displayValue></column></columns>";
    /**
     * The leading newline is part of the expected failure message.
     */
    private static final String EXPECTED_NOSERVER = "\nERROR: Connection refused";
    /**
     * Parsed into a JSONObject before comparison rather than matched as text; it holds two data
     * rows with recordId 1 and 2 and totalRows 2.
     */
    String EXPECTED_JSON = "{\"totalRows\":2,\"continueToken\":\"\",\"data\":[{\"id\":\"123456\",\"recordId\":1,\"name\":\"Hotel\",\"boId\":-1,\"date\":\"1234567890\"},{\"id\":\"654EEE\",\"recordId\":2,\"name\":\"Office\",\"boId\":-1,\"date\":\"1234567890\"}],\"header\":[\"id\",\"name\",\"date\"]}";
    MockServer server;
    EchoHandler echo;

    /**
     * JUnit 3 builds a new instance per test method, so each test gets its own echo handler.
     */
    public HttpPostTest() {
        echo = new EchoHandler();
    }

    @Override
    public void setUp() {
        // A fresh server per test, all bound to the URL the tests hard-code.
        server = new MockServer(echo);

    }

    @Override
    public void tearDown() {
        // A failure to stop the server fails the test; testNoServer has already stopped it once
        // before this runs.
        try {
            server.stop();
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    public void testAsPost() {
        try {

            String httpUrl = "http://localhost:9999/ArcGIS/rest/services/Locators/TA_Streets_US_10/GeocodeServer/findAddressCandidates";
            // The query string from toURLString is appended to the URL of a POST that has no body.
            httpUrl += toURLString("102100");
            HttpPost post = new HttpPost(httpUrl);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(post);
            StatusLine statusLine = response.getStatusLine();
            int result = statusLine.getStatusCode();
            // the echo server refuses a query string on a POST
            assertEquals(500, result);
            // The error response must still carry a readable body.
            String body = EntityUtils.toString(response.getEntity());
            assertNotNull(body);
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    /**
     * Builds the address query with URL-encoded values, e.g. "100 Sample Street" becomes
     * 100+Sample+Street; wkId is appended unencoded and the string always ends with f=json.
     */
    private String toURLString(String wkId) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder("?Street=").append(URLEncoder.encode("100 Sample Street", "UTF-8"));
        sb.append("&City=").append(URLEncoder.encode("Sampletown", "UTF-8"));
        sb.append("&State=").append(URLEncoder.encode("ZZ", "UTF-8"));
        sb.append("&ZIP=").append(URLEncoder.encode("00000", "UTF-8"));
        return sb.append("&outSR=").append(wkId).append("&f=json").toString();
    }

    /**
     * The f parameter picks the echo format; %22 decodes to a double quote that must stay valid
     * inside JSON, and %3C decodes to a less-than sign that must stay valid inside XML.
     */
    public void testEchoEscapesParameters() throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        String json = EntityUtils.toString(client.execute(new HttpGet("http://localhost:9999/?f=json&name=a%22b")).getEntity());
        assertEquals("a\"b", new org.apache.wink.json4j.JSONObject(json).getJSONObject("parameters").getString("name"));
        String xml = EntityUtils.toString(client.execute(new HttpGet("http://localhost:9999/?f=xml&name=a%3Cb")).getEntity());
        assertEquals("a<b", org.dom4j.DocumentHelper.parseText(xml).valueOf("/parameters/name"));
    }

    public void testAsGet() throws ClientProtocolException, IOException, URISyntaxException {
        String baseUrl = "http://localhost:9999/dev/html/en/default/rest/Integration?action=man&USERNAME=system&PASSWORD=PASSWORD_PLACEHOLDER";
        HttpGet get = new HttpGet(baseUrl);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse response = client.execute(get);
        // The echo server answers this GET with 200 whatever the path and parameters.
        assertEquals(200, response.getStatusLine().getStatusCode());
    }

    /**
     * Verifies that the proxy host and port from the IntegrationObject end up as DEFAULT_PROXY on
     * the HttpClient handed to newRequest, with the scheme "http".
     */
    public void testConfigureProxy() throws Exception {
        QuatavioWSMock client = new QuatavioWSMock();
        QuatavioResultSet trs = new QuatavioResultSet(client);

        QueryResult qr = client.dummyData(null);
        trs.populateRowSet(new QueryResultWrapper(qr));
        IntegrationObject io = new IntegrationObject();

        io.setProxyHost("203.0.113.4");
        io.setProxyPort(1234);
        HttpPostRequest post = new HttpPostRequest(client, io);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        RequestMethod method = post.newRequest("", httpClient, "http://localhost:9999");
        assertNotNull(method);

        // Reads back the proxy stored in the client's parameters by newRequest.
        HttpHost expectedProxy = (HttpHost) httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
        assertNotNull(expectedProxy);
        assertEquals("203.0.113.4", expectedProxy.getHostName());
        assertEquals(1234, expectedProxy.getPort());
        assertEquals("http", expectedProxy.getSchemeName());

    }

    /**
     * Sends the dummy rows as JSON and checks both the success count and the exact body that
     * reached the echo handler.
     */
    public void testSendJson() {
        QuatavioWSMock client = new QuatavioWSMock();
        try {
            QuatavioResultSet trs = new QuatavioResultSet(client);

            QueryResult qr = client.dummyData(null);
            trs.populateRowSet(new QueryResultWrapper(qr));
            IntegrationObject io = new IntegrationObject();
            io.setDirection("Outbound");
            io.setHttpUrl("http://localhost:9999");
            io.setPostType("JSON");

            HttpPostRequest post = new HttpPostRequest(client, io);
            ResultsHelper results = post.send(trs, null);
            // Every row must count as good, which is two rows for the dummy data matching
            // EXPECTED_JSON.
            assertEquals(results.getGood(), trs.getTotalResults().intValue());
            String s = echo.responseString.toString();
            assertNotNull(s);
            assertEquals(new org.apache.wink.json4j.JSONObject(EXPECTED_JSON), new org.apache.wink.json4j.JSONObject(s));
        } catch (Exception e) {
            fail(e.getMessage());
        }

    }

    /**
     * Sends the same rows as XML with an XML response type; the response map's single column has a
     * default value, which populateFields uses in place of its path.
     */
    public void testSendXML() {
        QuatavioWSMock client = new QuatavioWSMock();
        try {
            QuatavioResultSet trs = new QuatavioResultSet(client);

            QueryResult qr = client.dummyData(null);
            trs.populateRowSet(new QueryResultWrapper(qr));
            IntegrationObject io = new IntegrationObject();
            io.setDirection("Outbound");
            io.setHttpUrl("http://localhost:9999");
            io.setPostType("XML");
            io.setResponseType("XML");
            io.setHttpRequestContentType("application/xml");
            DataMap map = new DataMap();
            map.setModuleId(123L);
            map.setBoId(83L);
            map.setGuiId(1234L);
            io.setDataMap(map);

            DataMap responseMap = new DataMap();
            responseMap.setModuleId(123L);
            responseMap.setBoId(83L);
            responseMap.setGuiId(123L);
            List<DataColumn> columns = new ArrayList<DataColumn>();
            DataColumn dc = new DataColumn("General", "id", "/columns/column[0]/value");
            dc.setDefaultValue("1223");
            columns.add(dc);
            responseMap.setColumns(columns);

            io.setResponseMap(responseMap);

            HttpPostRequest post = new HttpPostRequest(client, io);
            post.send(trs, null);

            String s = echo.responseString.toString();
            assertNotNull(s);
            // The captured request body must match the two concatenated XML documents exactly.
            assertEquals(EXPECTED_XML, s);
        } catch (Exception e) {
            fail(e.getMessage());
        }

    }

    /**
     * The server is stopped before sending, so every row must be counted as bad and the combined
     * message must equal EXPECTED_NOSERVER.
     */
    public void testNoServer() {
        QuatavioWSMock client = new QuatavioWSMock();
        try {
            server.stop();

            QuatavioResultSet trs = new QuatavioResultSet(client);

            QueryResult qr = client.dummyData(null);
            trs.populateRowSet(new QueryResultWrapper(qr));
            IntegrationObject io = new IntegrationObject();
            io.setDirection("Outbound");
            io.setHttpUrl("http://localhost:9999");
            io.setPostType("JSON");

            HttpPostRequest post = new HttpPostRequest(client, io);
            ResultsHelper results = post.send(trs, null);
            assertEquals(results.getBad(), trs.getTotalResults().intValue());
            String s = results.getMessageAsString();
            assertNotNull(s);
            assertEquals(EXPECTED_NOSERVER, s);
        } catch (Exception e) {

            fail(e.getMessage());
        }

    }

}
