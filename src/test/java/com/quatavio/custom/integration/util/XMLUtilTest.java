/*
 * Tests for the static helpers of XMLUtil, run as JUnit 3 test methods. Result sets and rows
 * filled from the mock client's dummy data are turned into dom4j documents. XSLT stylesheets
 * loaded from resources are applied to XML strings, and the output is either compared exactly or
 * just printed. Durations are formatted as days and weeks, and XPath expressions are evaluated
 * against sample documents. Tests share no state except the logger, and each one builds its input,
 * opens its stylesheet stream and calls one XMLUtil method.
 */
package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.QuatavioWSMock;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.custom.integration.service.query.wrapper.QueryResultWrapper;
import com.quatavio.ws.dto.QueryResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;

public class XMLUtilTest extends TestCase {
    
    /**
     * Used only by the two result-set tests, to log the full exception before the test is failed.
     */
    private Logger LOG = Logger.getLogger(XMLUtilTest.class);
    /**
     * converts a QuatavioResultSet into a dom4j Document
     */
    public void testResultSetToXML() {
        QuatavioWSMock client = new QuatavioWSMock();
        try {

            // The result set is bound to the mock client and then filled from the dummy query
            // result, wrapped as the populate method expects, before it is converted.
            QuatavioResultSet trs = new QuatavioResultSet(client);
            QueryResult qr = client.dummyData(null);
            trs.populateRowSet(new QueryResultWrapper(qr));
            // The second and fourth arguments are null and the third is false; the test checks
            // only that serialization yields text, not what the text contains.
            Document doc = XMLUtil.resultSetToXML(trs, null, false, null);
            String s = doc.asXML();

            assertNotNull(s);
            
        } catch (Exception e) {
            // Logs the throwable with its stack trace, then turns any exception into a test
            // failure that carries its message.
            LOG.error(e, e);
            fail(e.getMessage());
        } 
        
    }
    
    /**
     * converts a quatavio result row into a dom4j document.
     */
    public void testResultSetRowToXML() {
        QuatavioWSMock client = new QuatavioWSMock();
        try {

            QuatavioResultSet trs = new QuatavioResultSet(client);
            QueryResult qr = client.dummyData(null);
            trs.populateRowSet(new QueryResultWrapper(qr));

            // The cursor is advanced once before getRow, so the row converted is the one the
            // cursor has just moved to.
            trs.next();
            QuatavioRow row = trs.getRow();
            Document doc = XMLUtil.resultSetRowToXMLAsDocument(row, false, null);
            String s = doc.asXML();

            assertNotNull(s);
            
        } catch (Exception e) {
            LOG.error(e, e);
            fail(e.getMessage());
        } 
    }  
    
    public void testDateTransform() {
        long date = System.currentTimeMillis();
        // Four hours in milliseconds: 1000*60*60*4 = 14,400,000, which fits in an int.
        long duration = 1000*60*60*4;
        
        // The Z pattern appends the numeric offset of the JVM default time zone, so the expected
        // date text depends on where the test runs.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String s = sdf.format(new Date(date));
        
        // The date is embedded as raw epoch milliseconds, and the stylesheet is expected to render
        // it in the same form as sdf.
        String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dates><date>" 
            + date + "</date><duration>" + duration + "</duration></dates>";
        // The resource name is resolved relative to this class's package, and the stream is null
        // if no such resource exists.
        InputStream xslt = getClass().getResourceAsStream("testDateDuration.xslt");
        
        
        // The comparison is exact, so the declaration, the newline after it, the missing root
        // element and the duration rendered as 4 must all match character for character.
        String expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<date>" 
            + s + "</date><duration>4</duration>";
        
        try {
            String newString = XMLUtil.transformToString(message, xslt);
            assertNotNull("did not transform thing.", newString);
            assertEquals("string don't match", expected, newString);
        } catch (Exception e) {
            fail(e.getMessage()); 
        }

    }
    /**
     * Runs a duration-only stylesheet on the same four-hour value as the test above.
     */
    public void testDurationTransform2() {
        long duration = 1000*60*60*4;
        
        String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dates>"
            + "<duration>" + duration + "</duration></dates>";
        InputStream xslt = getClass().getResourceAsStream("testDuration.xslt");
        
        
        // Unlike the other exact tests, this one expects a carriage return, not a newline, between
        // the declaration and the output.
        String expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r<duration>4</duration>";
        
        try {
            String newString = XMLUtil.transformToString(message, xslt);
            assertNotNull("did not transform thing.", newString);
            assertEquals("string don't match", expected, newString);
        } catch (Exception e) {
            fail(e.getMessage()); 
        }

    }
    public void testDurationAsDaysAndWeeks() {
        // 36 h = 129,600,000 ms, shown as 1.5 days; the L suffix makes the whole product long
        // arithmetic.
        assertEquals("1.5", XMLUtil.getDurationAsDays(36L * 60 * 60 * 1000));
        // 14 days = 1,209,600,000 ms, shown as 2.0 weeks; both results carry one decimal place.
        assertEquals("2.0", XMLUtil.getDurationAsWeeks(14L * 24 * 60 * 60 * 1000));
    }
    /**
     * Uses the same stylesheet as testDateTransform, but with a zero duration, which is expected
     * to come out as 0.0 rather than 0.
     */
    public void testDurationTransform() {
        long date = System.currentTimeMillis();
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String s = sdf.format(new Date(date));
        
        String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dates><date>" 
            + date + "</date><duration>0</duration></dates>";
        InputStream xslt = getClass().getResourceAsStream("testDateDuration.xslt");
        
        
        String expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<date>" 
            + s + "</date><duration>0.0</duration>";
        
        try {
            String newString = XMLUtil.transformToString(message, xslt);
            assertNotNull("did not transform thing.", newString);
            assertEquals("string don't match", expected, newString);
        } catch (Exception e) {
            fail(e.getMessage()); 
        }

    }
    public void testGetStringDateAsFormattedString() {
        long date = System.currentTimeMillis();
        
        // The same instant goes in twice, as an MM/dd/yyyy string and as epoch milliseconds, and
        // both are expected to reduce to the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat expectedFormat = new SimpleDateFormat("yyyy");
        String s = sdf.format(new Date(date));
        String expectedString = expectedFormat.format(new Date(date));

        
        String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dates><dateAsLong>" 
            + date + "</dateAsLong><date>" + s + "</date></dates>";
        
        InputStream xslt = getClass().getResourceAsStream("testDateFormat.xslt");
        
        
        // In the output, date comes before dateAsLong, the reverse of their order in the input.
        String expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<date>" 
            + expectedString + "</date><dateAsLong>" + expectedString + "</dateAsLong>";
        
        try {
            String newString = XMLUtil.transformToString(message, xslt);
            assertNotNull("did not transform thing.", newString);
            assertEquals("string don't match", expected, newString);
        } catch (Exception e) {
            fail(e.getMessage()); 
        }

    }
    
    /**
     * Same input and expected output as the test above, but run through a different stylesheet.
     */
    public void testGetSimpleDateFormat() {
        long date = System.currentTimeMillis();
        
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat expectedFormat = new SimpleDateFormat("yyyy");
        String s = sdf.format(new Date(date));
        String expectedString = expectedFormat.format(new Date(date));

        
        String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dates><dateAsLong>" 
            + date + "</dateAsLong><date>" + s + "</date></dates>";
        
        InputStream xslt = getClass().getResourceAsStream("testSimpleDateFormat.xslt");
        
        String expected = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<date>" 
            + expectedString + "</date><dateAsLong>" + expectedString + "</dateAsLong>";
        
        try {
            String newString = XMLUtil.transformToString(message, xslt);
            assertNotNull("did not transform thing.", newString);
            assertEquals("string don't match", expected, newString);
        } catch (Exception e) {
            fail(e.getMessage()); 
        }

    }
    
    
    /**
     * Real-sample test: it only checks that the output is non-null and prints it. IOException is
     * declared because the resource is read outside the try.
     */
    public void testRealDataSample() throws IOException {
        InputStream xslt = getClass().getResourceAsStream("workOrderToMaximo.xslt");
        InputStream rawData = getClass().getResourceAsStream("work_task_post_test.xml");
        // IOUtils.toString(InputStream) decodes with the platform default charset.
        String message = IOUtils.toString(rawData);
        
        try {
            String newString = XMLUtil.transformToString(message, xslt);
            assertNotNull("did not transform thing.", newString);
            System.out.println(newString);
        } catch (Exception e) {
            fail(e.getMessage()); 
        }
    }
    
    public void testRealSampleMultipleConverts() throws IOException {
        
        // The stylesheet is loaded from a path relative to the working directory, not from the
        // classpath, so the test must run from the project root.
        File xslt = new File("src/test/resources/com/quatavio/custom/integration/util/workOrderToMaximo.xslt");
        InputStream rawData = getClass().getResourceAsStream("work_task_post_test.xml");
        String message = IOUtils.toString(rawData);
        
        try {
            for (int i = 0; i < 3; i++) {
                // Each pass opens its own stream from the file, because a stream that has been
                // read to its end yields nothing more on a second read.
                String newString = XMLUtil.transformToString(message, new FileInputStream(xslt));
                assertNotNull("did not transform thing.", newString);
                System.out.print(i + "");
            } 
            
        } catch (Exception e) {
            fail(e.getMessage());
        } 
    }
    
    /**
     * Grouping stylesheet check; it asserts only non-null output and prints the result.
     */
    public void testXSLGrouping() throws IOException {
        InputStream xslt = getClass().getResourceAsStream("grouping.xslt");
        InputStream rawData = getClass().getResourceAsStream("test_grouping.xml");
        String message = IOUtils.toString(rawData);
        
        try {
            String newString = XMLUtil.transformToString(message, xslt);
            assertNotNull("did not transform thing.", newString);
            System.out.println(newString);
        } catch (Exception e) {
            fail(e.getMessage()); 
        }
    }
    
    /**
     * Another grouping sample, checked the same way, with no assertion on content.
     */
    public void testXSLGrouping2() throws IOException {
        InputStream xslt = getClass().getResourceAsStream("wo.xslt");
        InputStream rawData = getClass().getResourceAsStream("wo.xml");
        String message = IOUtils.toString(rawData);
        
        try {
            String newString = XMLUtil.transformToString(message, xslt);
            assertNotNull("did not transform thing.", newString);
            System.out.println(newString);
        } catch (Exception e) {
            fail(e.getMessage()); 
        }
    }
    
    /**
     * Grouping sample for the appDev query; only non-null output is asserted.
     */
    public void testXSLGroupingForAppDev() throws IOException {
        InputStream xslt = getClass().getResourceAsStream("appDevXslt.xslt");
        InputStream rawData = getClass().getResourceAsStream("appDevQuery.xml");
        String message = IOUtils.toString(rawData);
        
        try {
            String newString = XMLUtil.transformToString(message, xslt);
            assertNotNull("did not transform thing.", newString);
            System.out.println(newString);
        } catch (Exception e) {
            fail(e.getMessage()); 
        }
    }    
    
    public void testXPath() throws IOException, DocumentException {
        InputStream rawData = getClass().getResourceAsStream("simple.xml");
        String response = IOUtils.toString (rawData);

        // XPath positions start at 1, so location[2] selects the second location child of
        // candidate.
        String xpath = "/root/candidate/location[2]/x";
        String expected = "5";
        // String.valueOf turns whatever object getXPathValue returns into text, giving "null" if
        // it returns null.
        String actual = String.valueOf(XMLUtil.getXPathValue(response, xpath));
        assertNotNull(actual);
        assertEquals(expected, actual);
    }
     
    public void testXPathMaximoSample() throws IOException, DocumentException {
        InputStream rawData = getClass().getResourceAsStream("maximoResponse.xml");
        String response = IOUtils.toString (rawData);

        // The descendant axis matches a LOCATION element at any depth, and the value compared is
        // its text.
        String xpath = "//LOCATION";
        String expected = "TSTREY~TSTREY";
        String actual = String.valueOf(XMLUtil.getXPathValue(response, xpath));
        assertNotNull(actual);
        assertEquals(expected, actual);
    }
    public void testXPathMaximoSampleWithPrefixNamespace() throws IOException, DocumentException {
        InputStream rawData = getClass().getResourceAsStream("maximoResponseWithPrefix.xml");
        String response = IOUtils.toString (rawData);

        // The expression uses the mmo prefix, so it matches only if that prefix resolves when the
        // query runs; the expected value is the same as in the unprefixed sample.
        String xpath = "//mmo:LOCATION";
        String expected = "TSTREY~TSTREY";
        String actual = String.valueOf(XMLUtil.getXPathValue(response, xpath));
        assertNotNull(actual);
        assertEquals(expected, actual);
    }
    
    public void testXPathQuatavioSample() throws IOException, DocumentException {
        InputStream rawData = getClass().getResourceAsStream("realQueryExtract.xml");
        String response = IOUtils.toString (rawData);

        String xpath = "//columns//First_Name";
        String expected = "Bob";
        String actual = String.valueOf(XMLUtil.getXPathValue(response, xpath));
        assertNotNull(actual);
        // The actual value is trimmed before comparing, so whitespace around the element text does
        // not affect the result.
        assertEquals(expected, actual.trim());
    }
    
    /**
     * Transforms the same extract that the XPath test reads, asserting only non-null output.
     */
    public void testRealDataSamplePeople() throws IOException {
        InputStream xslt = getClass().getResourceAsStream("realQueryExtract.xslt");
        InputStream rawData = getClass().getResourceAsStream("realQueryExtract.xml");
        String message = IOUtils.toString(rawData);
        
        try {
            String newString = XMLUtil.transformToString(message, xslt);
            assertNotNull("did not transform thing.", newString);
            System.out.println(newString);
        } catch (Exception e) {
            fail(e.getMessage()); 
        }
    }    
}
