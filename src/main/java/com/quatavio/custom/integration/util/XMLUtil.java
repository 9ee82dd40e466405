package com.quatavio.custom.integration.util;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.service.query.QuatavioResultSet;
import com.quatavio.custom.integration.service.query.QuatavioRow;
import com.quatavio.ws.dto.ContinuationToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.XPath;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleNamespaceContext;
import org.xml.sax.SAXException;

/**
 * This class is a helper class to provide some common methods that are handy
 * when working with XML.  Essentially read an XML doc into an object
 * and from the object you can pull out data; or you can use Xpath to extract data from
 * the XML quickly.  There are also methods included to provide some help with XSLT/XSL.
 */
public class XMLUtil
{

    private static final String ZERO_RESULTS_FOUND = "Zero results found.";
    private static final String NODE_BO_ID = "boId";
    private static final String NODE_ASSOCIATED_RECORD_ID = "associatedRecordId";
    private static final String NODE_RECORD_ID = "recordId";
    private static final String NODE_RESULT = "result";
    private static final String ATTRIBUTE_TOTAL = "total";
    private static final String NODE_RESULTS = "results";
    private static final String NODE_CONTINUE_TOKEN = "continueToken";
    private static final String NODE_VALUE = "value";
    private static final String NODE_DISPLAY_VALUE = "displayValue";
    private static final String NODE_DISPLAY_SUFFIX = "_display";
    private static final String NODE_LABEL = "label";
    private static final String NODE_FIELD = "field";
    private static final String NODE_COLUMN = "column";
    private static final String NODE_COLUMNS = "columns";
    private static final String NODE_MESSAGE = "Message";
    private static final String NODE_QUERY = "query";

    public static final org.apache.log4j.Logger LOG = Logger.getLogger(XMLUtil.class);
    /**
     * Produces dates such as 2015-06-20, with no time part.
     */
    public static final SimpleDateFormat XML_GREGORIAN_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd");
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Used to create an open tag given the nodename.
     * @param nodeName
     * @return	returns an open node
     * 			<node> (for example if nodename was node)
     */
    public static String open(String nodeName)
    {
        // The name is inserted unchanged, so it must already be a valid element name.
        return "<" + nodeName + ">";
    }

    /**
     * Used to create a close tag given the nodename.
     * @param nodeName
     * @return	returns a close node
     * 			</node> (for example if nodename was node)
     */
    public static String close(String nodeName)
    {
        return "</" + nodeName + ">";
    }
    
    /**
     * Returns a node as a String with the passed contents added to it.
     * @param nodeName
     * @param contents
     * @return returns <node>contents</node> (for example if nodeName was node and contents were contents)
     */
    public static String node(String nodeName, String contents)
    {
    	// Contents are not escaped. Callers must escape them or wrap them with wrapWithCDATA.
    	return open(nodeName) + contents + close(nodeName);
    }

    
    /**
     * Wraps the passed value in a CDATA tag.
     * @param value
     * @return	if value is empty or null returns an empty string; otherwise
     * 			returns <![CDATA[value]]>
     */
    public static String wrapWithCDATA(String value)
    {
        if (StringUtils.isEmpty(value))
        {
            return "";
        }
        // The value is inserted unchanged, so it must not itself contain the CDATA end marker.
        return "<![CDATA[" + value + "]]>";
    }

    /**
     * Wraps the passed value in a CDATA tag and places the value in the passed
     * nodename.
     * @param nodeName
     * 			node that needs to be used with the CDATA value
     * @param value
     * 			value to place in CDATA tag.
     * @return	if value is empty or null returns <nodeName></nodeName>
     * 			otherwise returns <nodeName><![CDATA[value]]></nodeName>
     */
    public static String wrapWithCDATANode(String nodeName, String value)
    {
        return open(nodeName) + wrapWithCDATA(value) + close(nodeName);
    }

    /**
     * This basically does a smush on the ResultSet
     * and takes the results from the ResultSet and creates an XML with it.  This will strip out
     * some of the information that is held in the individual rows.
     * If you are seeing missing data then you may have to start going into the resultSetRowToXML method 
     * and make some adjustments there.
     * 
     * @param trs
     *            The response object that has all the query data
     * @param useLabelAsElement
     *            this will make the columns/fields in a row an element of the
     *            name of the label.  If false this will just have all the columns/fields included
     *            as an element node.
     * @return A fully formed XML document.
     * @throws Exception 
     */
    public static Document resultSetToXML(QuatavioResultSet trs, List<Long> recordIds, boolean useLabelAsElement, DataMap map) throws Exception
    {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(NODE_QUERY);
        // A null or empty result set produces a query root holding only a Message element.
        if (trs == null || trs.getResultSize() == 0)
        {
            root.addElement(NODE_MESSAGE).addText(ZERO_RESULTS_FOUND);
            return document;
        }

        // recordIds is an optional output list. Record ids of the converted rows are appended to
        // it when it is not null.
        List<QuatavioRow> rows = null;
        // Only the first page of rows is converted; the continuation token is
        // written out so further pages can be fetched.
        if (trs.next())
        {
            rows = trs.getRows();
        }

        // Covers next() returning false or a page with no rows.
        if (null == rows)
        {
            root.addElement(NODE_MESSAGE).addText(ZERO_RESULTS_FOUND);
            return document;
        }

        ContinuationToken continuationToken = trs.getContinuationToken();
        String ct = "";
        if (null != continuationToken)
        {
            ct = continuationToken.getTokenString();
        }
        // The continueToken element is always written, left empty when there is no token, so
        // readers can select it unconditionally.
        Element continueToken = root.addElement(NODE_CONTINUE_TOKEN);
        if (StringUtils.isNotEmpty(ct))
        {
            continueToken.addText(ct);
        }
        // total is the size of this page, not getResultSize().
        Element resultsElement = root.addElement(NODE_RESULTS).addAttribute(ATTRIBUTE_TOTAL,
                String.valueOf(rows.size()));

        for (QuatavioRow tr : rows)
        {
            if (null != recordIds)
            {
                recordIds.add(tr.getRecordId());
            }
            // The ids go through String.valueOf, so a null id becomes the text "null".
            Element result = resultsElement.addElement(NODE_RESULT)
                    .addAttribute(NODE_RECORD_ID, String.valueOf(tr.getRecordId()))
                    .addAttribute(NODE_ASSOCIATED_RECORD_ID,
                            String.valueOf(tr.getAssociatedRecordId()))
                    .addAttribute(NODE_BO_ID, String.valueOf(tr.getBoId()));

            Element columns = resultSetRowToXML(tr, useLabelAsElement, map);
            if (null != columns)
            {
                result.add(columns);
            }

        }

        return document;
    }

    public static Document resultSetRowToXMLAsDocument(QuatavioRow row, boolean useLabelAsElement, DataMap map)
    {

        Document doc = DocumentHelper.createDocument();
        doc.add(resultSetRowToXML(row, useLabelAsElement, map));
        return doc;
    }

    /**
     * Always returns a columns element, which is empty when the row is null or has no data.
     */
    public static Element resultSetRowToXML(QuatavioRow row, boolean useLabelAsElement, DataMap map)
    {

        Element columns = DocumentHelper.createElement(NODE_COLUMNS);
        if (row != null)
        {
            List<QuatavioRow.Data> dataColumns = row.getDataList();
            if (null != dataColumns && dataColumns.size() != 0)
            {
                for (QuatavioRow.Data d : dataColumns)
                {
                    columns.add(resultSetColumnToXML(d, useLabelAsElement));
                }
                
                // Defaults are appended only when the row has at least one data column, and always
                // after the row's own columns.
                if (null != map)
                {
                	List<DataMap.DefaultValuePair> defaults = map.getDefaultValues();
                	// getDefaultValues() is iterated without a null check, so it must return a
                	// list.
                	for (DataMap.DefaultValuePair pair : defaults)
                	{
                		QuatavioRow.Data d = new QuatavioRow.Data(pair.getName(), null, pair.getFieldName(), pair.getValue(), pair.getValue(), null, null);
                		columns.add(resultSetColumnToXML(d, useLabelAsElement));
                	}
                }
                
            }

        }
        return columns;
    }

    public static Element resultSetColumnToXML(QuatavioRow.Data d, boolean useLabelAsElement)
    {
        Element column = DocumentHelper.createElement(NODE_COLUMN);
        column.addElement(NODE_FIELD).addText(d.getField());

        Element value;
        Element displayValue;
        if (useLabelAsElement)
        {
            // The label becomes the element name, so it must be a legal XML name. For example,
            // label Status gives Status and Status_display elements.
            value = column.addElement(d.getLabel());
            displayValue = column.addElement(d.getLabel() + NODE_DISPLAY_SUFFIX);
        }
        else
        {
            column.addElement(NODE_LABEL).addCDATA(d.getLabel());
            value = column.addElement(NODE_VALUE);
            displayValue = column.addElement(NODE_DISPLAY_VALUE);
        }
        // An empty value leaves both the value and display value elements empty, even when a
        // display value exists.
        if (StringUtils.isNotEmpty(d.getValue()))
        {
            value.addCDATA(d.getValue());
            displayValue.addCDATA(d.getDisplayValue());
        }
        return column;
    }
    
    /**
     * Reads the InputStream into a ByteArrayOutputStream so it can be consumed,
     * passes the contents to the logger and returns a new InputStream over
     * the recorded bytes.
     * @param is InputStream to be processed.  The InputStream gets consumed here (i.e. closed).
     * @param log Logger to print to (or null)
     * @param debug true = print inputstream contents
     * @throws IOException if the stream is blank
     */
    public static InputStream copyAndPrintStream(InputStream is, org.apache.log4j.Logger log, boolean debug) throws IOException {
        // The whole stream is buffered in memory. The input is always closed, even if reading
        // fails.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) > -1 ) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
        } finally {
            IOUtils.closeQuietly(is);
        }
        // Decoded with the platform default charset, used only for the blank check and the log.
        String s = baos.toString();
        // Whitespace-only output also counts as blank and throws.
        if(StringUtils.isBlank(s)) {
            throw new IOException("The message being transformed returned null, without warnings. Please double check your XSLT.");
        } else {
        	ClassLoaderUtils.Log("transformed message after xslt:" + s, log, debug);
        }

        // Open new InputStreams using the recorded bytes.
        // Can be repeated as many times as you wish.
        return new ByteArrayInputStream(baos.toByteArray());
    }
    
    /**
     * Takes a message of type String and transforms it according to the passed in xslt and returns an InputStream 
     * @param message to be transformed
     * @param xslt to use
     * @return transformed message as an inputstream
     * @throws DocumentException
     * @throws TransformerException
     * @throws IOException
     */
    public static InputStream transformToInputStream(String message, InputStream xslt) throws DocumentException, TransformerException, IOException {
    	ByteArrayOutputStream baos = transformToOutputStream(message, xslt);
        return new ByteArrayInputStream(baos.toByteArray());
    }
    
    
    /**
     * Takes a message of type String and transforms it according to the passed in xslt
     * @param message to be transformed
     * @param xslt to use
     * @return transformed message as a String
     * @throws DocumentException
     * @throws TransformerException
     * @throws IOException
     */
    public static String transformToString(String message, InputStream xslt) throws DocumentException, TransformerException, IOException {
    	ByteArrayOutputStream baos = transformToOutputStream(message, xslt);
        // Decoded as UTF-8, so the stylesheet's output encoding has to be UTF-8 for the text to
        // come back intact.
        return baos.toString("UTF-8");
    }
    
    public static ByteArrayOutputStream transformToOutputStream(String message, InputStream xslt) throws DocumentException, TransformerException, IOException {
		// A new factory is created and a new stylesheet compiled on every call.
		TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer(new StreamSource(xslt));
        // newTransformer has already read the stylesheet, so the stream is closed here and cannot
        // be reused by the caller.
        IOUtils.closeQuietly(xslt);
       
        // The message is parsed through createDocument, so the same entity and DTD settings apply.
        Document doc = createDocument(message);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Result result = new StreamResult(baos);

        transformer.transform(new DocumentSource(doc), result);
        return baos;
	}

    /**
     * Gets a value from a passed in XML document string given an xpath.
     * @param response xml doc string
     * @param xpath used to retreive data
     * @return Object (according to docs Jaxen uses Object return).  Normally you cast this to the object but I find Xpath normally returns
     * a string.
     * @throws DocumentException
     */
    public static Object getXPathValue(String response, String xpath) throws DocumentException
    {
        Document doc = createDocument(response);
        return getXPathValue(doc, xpath);
    }

    /**
     * Gets a value from the passed in document using the xpath
     * @param doc
     * 			doc to be used
     * @param xpath
     * 			xpath to get data
     * @return	String representation of the value that was inside the xpath
     */
    public static String getXPathValue(Document doc, String xpath)
    {

        // Accommodate default namespaces by adding a namespace to the xpath
        // when the root element has an unprefixed default namespace.
        Namespace defaultNamespace = doc.getRootElement().getNamespace();

        // A plain XPath works when the root has no namespace, an empty URI, or a prefixed
        // namespace. An unprefixed default namespace goes the other way, because unprefixed XPath
        // names match only elements with no namespace.
        if (hasValidNamespace(defaultNamespace)){
            // handle without having to add default namespace
	        XPath xpSelector = DocumentHelper.createXPath(xpath);
	        return xpSelector.valueOf(doc);
        }
        else {
        	// This path evaluates only the first step of xpath. For example, /a/b on a root with
        	// xmlns="urn:x" returns the text of the first a element, not of b.
        	return getXPathValueWithDefaultNameSpace(doc, xpath, defaultNamespace.getURI());
        }
    }

	/**
	 * Returns true when a plain XPath is enough and false only for an unprefixed namespace with a
	 * URI.
	 */
	private static boolean hasValidNamespace(Namespace defaultNamespace) {
		if (null == defaultNamespace) {
			return true;
		}
		if (StringUtils.isEmpty(defaultNamespace.getURI())) {
			return true;
		}
		if (StringUtils.isNotEmpty(defaultNamespace.getPrefix())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Takes an xml String to render a document to then retrieve a value from an xpath value.  The passed name space
	 * is bound to the prefix 'dns', so you can send this the xml doc, the name without the dns:, and the name space
	 * to set for the doc.
	 * @param response
	 * @param xpath
	 * @param nameSpace
	 * @return
	 * @throws DocumentException
	 */
    public static Object getXPathValueWithDefaultNameSpace(String response, String xpath, String nameSpace) throws DocumentException {
        Document doc = createDocument(response);
        return getXPathValueWithDefaultNameSpace(doc, xpath, nameSpace);
    }

    /**
     * Pulls a value out of a document whose elements sit in a default
     * name space.  The passed name space is bound to the prefix [dns], and
     * the first non-blank step of the passed xpath (see {@link #getXpathRoot(String)})
     * is selected anywhere in the document, so an xpath like
     * 
     * /IntegrationRecords/IntegrationLog
     * 
     * is evaluated as
     * 
     * //dns:IntegrationRecords
     * 
     * @param doc
     *            dom4j doc
     * @param xpath
     *            string
     * @param nameSpace
     *            String
     * @return String representation of the value that was inside the xpath
     */
	public static String getXPathValueWithDefaultNameSpace(Document doc,
            String xpath, String nameSpace)
    {
        // create a map pairing the name space with a prefix
        HashMap<String, String> map = new HashMap<String, String>();
        // The prefix dns is fixed, so xpath values cannot supply their own prefixes on this path.
        map.put("dns", nameSpace);
        // create xpath for selection using the prefix or name space
        String xpathRoot = getXpathRoot(xpath);
        
        // The first step is kept as written, predicates included. For example, /a[1]/b becomes
        // //dns:a[1].
        XPath xpSelector = DocumentHelper.createXPath("//dns:" + xpathRoot);
        // set namespace
        xpSelector.setNamespaceContext(new SimpleNamespaceContext(map));// Jaxen api
        return xpSelector.valueOf(doc);
    }

    /**
     * The idea here is to split the passed in xpath based on the [/] if the xpath 
     * ran from node to node, as a separator.  If in the split the first value is
     * empty then this goes into the next one and keeps going until all remaining strings
     * are all blank.  The first one found that is not blank or empty should be the root element
     * @param xpath
     * @return root node for the first xpath.
     */
    public static String getXpathRoot(String xpath) {
 	   // Null or empty input is returned unchanged.
 	   if(StringUtils.isEmpty(xpath)) {
 		   return xpath;
 	   }
 	   // For example, //a/b splits into "", "", "a", "b", and the result is "a". If every piece is
 	   // blank, such as " / ", the input is returned unchanged.
 	   String[] xpathSplit = xpath.split("/");
 	   for(String s : xpathSplit) {
 		   if(StringUtils.isNotBlank(s)) {
 			   return s;
 		   }
 	   }
	    return xpath;
	}

	/**
     * Formats the given time in milliseconds with the given SimpleDateFormat pattern.
     * @param time
     * @param format
     * @return formatted (passed in) date string 
     */
	public static String getDateAsFormattedString(long time, String format) {
		   // time is milliseconds since the epoch and is formatted in the default time zone.
		   SimpleDateFormat sdf = new SimpleDateFormat(format);
		   return sdf.format( new Date(time));
	}
	
	/**
	 * This takes a date and converts it to a different format.  Basically reformats the date.<br/>
	 * <code>
	 * String strDate = XMLUtil.getStringDateAsFormattedString("yyyy.dd.MM", "2015.20.06", "MM/dd/yyyy");<br/>
	 * Results: 06/20/2015
	 * </code>
	 * @param existingFormat
	 * @param stringDate
	 * @param expectedFormat
	 * @return
	 * @throws ParseException
	 */
	public static String getStringDateAsFormattedString(String existingFormat, String stringDate, String expectedFormat) throws ParseException {
		   SimpleDateFormat existing = new SimpleDateFormat(existingFormat);
		   SimpleDateFormat expected = new SimpleDateFormat(expectedFormat);
		   // The default lenient parse is used, and trailing text after the date is ignored.
		   Date date = existing.parse(stringDate);
		   return expected.format(date);
	}
	
	/**
	 * This takes a String date and converts it to a different format. This is the same as 
	 * {@link XMLUtil#getStringDateAsFormattedString(String, String, String)} except in this context the
	 * stringDate may be a String that is formatted date form ('yyyy.dd.MM') OR a Long (More Flexible this way!).
	 * @param existingFormat
	 * @param stringDate
	 * @param expectedFormat
	 * @return
	 * @throws ParseException
	 */
	public static String getUnknownDateAsFormattedString(String existingFormat, String stringDate, String expectedFormat) throws ParseException {
		   Long dateAsLong = null;
		   try {
			   // Any input that parses as a long is taken as epoch milliseconds, never as
			   // existingFormat. For example, 20150620 is read as milliseconds, not as a date.
			   dateAsLong = Long.parseLong(stringDate);
		   } catch (NumberFormatException nfe) {
			   return getStringDateAsFormattedString(existingFormat, stringDate, expectedFormat);
		   }
		   return getDateAsFormattedString(dateAsLong, expectedFormat);
	}
	
	/**
	 * This is a very basic helper method to simply return a Java Date Object using a long value. 
	 * @param time	the long time value to create the Date Object with
	 * @return	a Java Date Object
	 */
	public static Date getDate(long time) {
	   return new Date(time);
	}

	/**
	 * This divides the passed in duration by a millisecond conversion
	 * of 1 hr and returns the number of hours.
	 * @param duration
	 * @return number of hours the duration consists of.
	 */
	public static String getDurationAsHours(long duration) {
	   // 60 * 60 * 1000 = 3,600,000 ms. For example, a duration of 5,400,000 gives "1.5".
	   return String.valueOf(calcDuration(60 * 60 * 1000, duration));
	}
	
	/**
	 * This divides the passed in duration by a millisecond conversion
	 * of 24hrs and returns the number of days.
	 * @param duration
	 * @return number of days the duration consists of.
	 */
	public static String getDurationAsDays(long duration) {
	   // 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int.
	   return String.valueOf(calcDuration(24 * 60 * 60 * 1000, duration));
	}
	
	/**
	 * This divides the passed in duration by a millisecond conversion
	 * of 7 days and returns the number of weeks.
	 * @param duration
	 * @return number of weeks the duration consists of.
	 */
	public static String getDurationAsWeeks(long duration) {
	   // 604,800,000 ms per week.
	   return String.valueOf(calcDuration(7 * 24 * 60 * 60 * 1000L, duration));
	}
	
	/**
	 * This method is assuming all durations are to be based off of time units of milliseconds.
	 * 
	 * @param millisForTimePeriod  This is the unit of conversion for the duration in milliseconds
	 * @param millisForDuration    a.k.a. this has to be a value based on milliseconds
	 * @return the values (in whole numbers), and fractions if necessary.
	 */
	private static double calcDuration(long millisForTimePeriod, long millisForDuration){
	   double dur = 0.0;
	   // Zero or negative durations give 0.0.
	   if(millisForDuration > 0){
		   // Rounds up to hundredths. For example, 1 ms in hours is 0.000000277…, which becomes
		   // 0.01.
		   dur = Math.ceil((double)millisForDuration / millisForTimePeriod * 100) / 100;
	   }
	   return dur;
	}
    
    /**
     * Parses the passed xml string into a dom4j document.
     * @param xml
     * @return
     */
	public static Document createDocument(String xml) throws DocumentException {
		// A new reader is created per call.
		SAXReader reader = new SAXReader();
		// Keep external entities and DTDs from being resolved while parsing.
		try {
			// Disables external general entities, external parameter entities and external DTD
			// loading. If the parser rejects a feature, only a warning is logged and parsing
			// continues.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			LOG.warn("Unable to disable external entity resolution", e);
		}
        return 
        		reader.read(new BufferedReader(new StringReader(xml)));
		
	}
	
}
